/*
 * Retrofit declaration that POSTs a Batch of Waypoint objects to collection/waypoints/batch in one
 * request and returns the raw response.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.api.util.Batch;
import com.belrolio.logistics.model.Waypoint;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WaypointApiService {

    @POST("collection/waypoints/batch")
    Call<ResponseBody> postWaypoints(@Body Batch<Waypoint> waypoints);

}
