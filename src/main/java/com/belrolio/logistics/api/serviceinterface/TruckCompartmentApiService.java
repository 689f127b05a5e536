/*
 * Retrofit declaration for paging through truck compartments, including deleted ones, in ascending
 * update order. Unlike the site and truck listings, updatedDate comes first here, followed by
 * offset and limit.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.model.TruckCompartment;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TruckCompartmentApiService {

    @GET("collection/truck_compartments?q-order=asc-updated&in-deleted=1,0")
    Call<List<TruckCompartment>> getTruckCompartments(@Query("gte-updated") long updatedDate,
                                                      @Query("q-offset") int offset,
                                                      @Query("q-limit") int limit);
}
