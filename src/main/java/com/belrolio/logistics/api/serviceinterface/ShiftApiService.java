/*
 * Retrofit declaration that POSTs one Shift to collection/shifts and returns the response body
 * unparsed.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.model.Shift;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ShiftApiService {

    @POST("collection/shifts")
    Call<ResponseBody> postShift(@Body Shift shift);

}
