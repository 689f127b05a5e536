/*
 * Retrofit declaration of a GET to collection/constants that returns one Constants object.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.model.Constants;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ConstantsApiService {

    @GET("collection/constants")
    Call<Constants> getConstants();
}
