/*
 * Retrofit declaration for paging through sites, including deleted ones, in ascending update
 * order. Offset and limit choose the page, and updatedDate fills the gte-updated filter.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.model.Site;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SiteApiService {

    @GET("collection/sites?in-deleted=1,0&q-order=asc-updated")
    Call<List<Site>> getSites(@Query("q-offset") int offset,
                              @Query("q-limit") int limit,
                              @Query("gte-updated") long updatedDate);
}
