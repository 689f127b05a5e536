/*
 * Retrofit declaration that POSTs one SiteVisit to collection/site_visits and returns the response
 * body unparsed.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.model.SiteVisit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SiteVisitApiService {

    @POST("collection/site_visits")
    Call<ResponseBody> postSiteVisit(@Body SiteVisit siteVisit);

}
