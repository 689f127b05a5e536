/*
 * Retrofit declaration that POSTs a DeviceAuthorization to web/device-authorization and parses the
 * reply into that same type.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.model.DeviceAuthorization;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthApiService {

    @POST("web/device-authorization")
    Call<DeviceAuthorization> deviceAuthorization(@Body DeviceAuthorization deviceAuthRequest);
}
