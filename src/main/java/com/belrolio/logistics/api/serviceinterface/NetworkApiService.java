/*
 * Retrofit declaration of a GET to "/", which has a leading slash, so Retrofit resolves it against
 * the host root rather than the base URL's path.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.model.NetworkCheckResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface NetworkApiService {

    @GET("/")
    Call<NetworkCheckResponse> getNetwork();
}
