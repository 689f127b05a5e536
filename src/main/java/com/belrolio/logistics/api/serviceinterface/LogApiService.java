/*
 * Retrofit declaration that POSTs a Batch of TruckLog entries to collection/logs/batch in one
 * request and returns the raw response.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.api.util.Batch;
import com.belrolio.logistics.log.TruckLog;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LogApiService {

    @POST("collection/logs/batch")
    Call<ResponseBody> postTruckLogs(@Body Batch<TruckLog> batch);

}
