/*
 * Retrofit declaration that POSTs one Route to collection/routes and returns the response body
 * unparsed.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.model.Route;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RouteApiService {

    @POST("collection/routes")
    Call<ResponseBody> postRoute(@Body Route route);

}
