/*
 * Gson target for a network check reply; the JSON field "up" fills isUp.
 */
package com.belrolio.logistics.model;

import com.google.gson.annotations.SerializedName;

public class NetworkCheckResponse {
  @SerializedName("up")
  private boolean isUp;

  public boolean isUp() {
    return isUp;
  }

}
