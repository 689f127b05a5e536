/*
 * Accepts status codes 200 through 499, so 404 passes and 500 fails.
 */
package com.belrolio.logistics.operations;

import retrofit2.Response;

public class ResponseCodes {
  public static boolean isAcceptableResponse(Response response) {
    return response.code() < 500 && response.code() >= 200;
  }
}
