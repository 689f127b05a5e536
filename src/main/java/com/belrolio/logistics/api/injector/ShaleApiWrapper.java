/*
 * Gives callers the six remote service interfaces through Providers that the API component injects
 * while the wrapper is being constructed.
 */
package com.belrolio.logistics.api.injector;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.JobApiService;
import com.belrolio.logistics.api.serviceinterface.LogApiService;
import com.belrolio.logistics.api.serviceinterface.RouteApiService;
import com.belrolio.logistics.api.serviceinterface.ShiftApiService;
import com.belrolio.logistics.api.serviceinterface.SiteVisitApiService;
import com.belrolio.logistics.api.serviceinterface.WaypointApiService;

public class ShaleApiWrapper {

    /**
     * Package-private so that the members injector in this package can assign them; all six stay
     * null until the constructor's inject call finishes.
     */
    Provider<JobApiService> jobApi;
    Provider<LogApiService> logApi;
    Provider<RouteApiService> routeApi;
    Provider<ShiftApiService> shiftApi;
    Provider<SiteVisitApiService> siteVisitApi;
    Provider<WaypointApiService> waypointApi;

    public ShaleApiWrapper() {
        // Must complete before any getter runs, because every getter dereferences one of these
        // provider fields.
        Injector.getApiComponent().inject(this);
    }

    /**
     * Each getter asks its provider again on every call instead of caching the service, so whether
     * the same instance comes back is decided by the graph.
     */
    public JobApiService getJobApi() {
        return jobApi.get();
    }

    public LogApiService getLogApi() {
        return logApi.get();
    }

    public RouteApiService getRouteApi() {
        return routeApi.get();
    }

    public ShiftApiService getShiftApi() {
        return shiftApi.get();
    }

    public SiteVisitApiService getSiteVisitApi() {
        return siteVisitApi.get();
    }

    public WaypointApiService getWaypointApi() {
        return waypointApi.get();
    }
}
