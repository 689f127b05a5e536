/*
 * Retrofit declaration that POSTs a LoginRequest to the login endpoint and parses the reply as a
 * User.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.model.LoginRequest;
import com.belrolio.logistics.model.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginApiService {

    @POST("login")
    Call<User> login(@Body LoginRequest request);
}
