/*
 * Retrofit declarations for trucks: a paged listing that includes deleted trucks in ascending
 * update order, a fetch of one truck by id, and a POST that sends a Device to that truck's device
 * path.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.model.Device;
import com.belrolio.logistics.model.Truck;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TruckApiService {

    @GET("collection/trucks?in-deleted=1,0&q-order=asc-updated")
    Call<List<Truck>> getTrucks(@Query("q-offset") int offset,
                                @Query("q-limit") int limit,
                                @Query("gte-updated") long updatedDate);

    @GET("collection/trucks/{id}")
    Call<Truck> getTruck(@Path("id") long id);

    @POST("collection/trucks/{id}/device")
    Call<ResponseBody> putDevice(@Path("id") long id, @Body Device device);
}
