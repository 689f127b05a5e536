/*
 * Copies six service providers into a ShaleApiWrapper's fields, either all at once through
 * injectMembers or one field at a time through the static inject methods. The component creates it
 * with create, passing one provider per service, and calls injectMembers when the wrapper calls
 * inject(this). The providers themselves are stored, not the services, so no service is built
 * during injection.
 */
package com.belrolio.logistics.api.injector;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.JobApiService;
import com.belrolio.logistics.api.serviceinterface.LogApiService;
import com.belrolio.logistics.api.serviceinterface.RouteApiService;
import com.belrolio.logistics.api.serviceinterface.ShiftApiService;
import com.belrolio.logistics.api.serviceinterface.SiteVisitApiService;
import com.belrolio.logistics.api.serviceinterface.WaypointApiService;

public final class ShaleApiWrapper_MembersInjector
        implements MembersInjector<ShaleApiWrapper> {
    /**
     * These are kept for the injector's lifetime and handed unchanged to every instance it
     * injects, so all wrappers share the same provider objects.
     */
    private final Provider<JobApiService> jobApiProvider;
    private final Provider<LogApiService> logApiProvider;
    private final Provider<RouteApiService> routeApiProvider;
    private final Provider<ShiftApiService> shiftApiProvider;
    private final Provider<SiteVisitApiService> siteVisitApiProvider;
    private final Provider<WaypointApiService> waypointApiProvider;

    public ShaleApiWrapper_MembersInjector(Provider<JobApiService> jobApiProvider, Provider<LogApiService> logApiProvider, Provider<RouteApiService> routeApiProvider, Provider<ShiftApiService> shiftApiProvider, Provider<SiteVisitApiService> siteVisitApiProvider, Provider<WaypointApiService> waypointApiProvider) {
        // These assert checks run only when assertions are enabled; otherwise a null provider is
        // accepted here and only fails when a wrapper getter calls get() on it.
        assert jobApiProvider != null;
        this.jobApiProvider = jobApiProvider;
        assert logApiProvider != null;
        this.logApiProvider = logApiProvider;
        assert routeApiProvider != null;
        this.routeApiProvider = routeApiProvider;
        assert shiftApiProvider != null;
        this.shiftApiProvider = shiftApiProvider;
        assert siteVisitApiProvider != null;
        this.siteVisitApiProvider = siteVisitApiProvider;
        assert waypointApiProvider != null;
        this.waypointApiProvider = waypointApiProvider;
    }

    @Override
    public void injectMembers(ShaleApiWrapper instance) {
        // Unlike the constructor's asserts, this explicit null check always runs.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Assignment order does not matter, because none of these lines calls get() on a provider.
        instance.jobApi = jobApiProvider;
        instance.logApi = logApiProvider;
        instance.routeApi = routeApiProvider;
        instance.shiftApi = shiftApiProvider;
        instance.siteVisitApi = siteVisitApiProvider;
        instance.waypointApi = waypointApiProvider;
    }

    /**
     * Equivalent to the constructor, with the same argument order: job, log, route, shift, site
     * visit, waypoint.
     */
    public static MembersInjector<ShaleApiWrapper> create(Provider<JobApiService> jobApiProvider, Provider<LogApiService> logApiProvider, Provider<RouteApiService> routeApiProvider, Provider<ShiftApiService> shiftApiProvider, Provider<SiteVisitApiService> siteVisitApiProvider, Provider<WaypointApiService> waypointApiProvider) {
        return new ShaleApiWrapper_MembersInjector(jobApiProvider, logApiProvider, routeApiProvider, shiftApiProvider, siteVisitApiProvider, waypointApiProvider);
    }

    /**
     * These single-field setters have no null check, so a null wrapper throws NullPointerException
     * at the assignment itself.
     */
    public static void injectJobApi(ShaleApiWrapper instance, Provider<JobApiService> jobApiProvider) {
        instance.jobApi = jobApiProvider;
    }

    public static void injectLogApi(ShaleApiWrapper instance, Provider<LogApiService> logApiProvider) {
        instance.logApi = logApiProvider;
    }

    public static void injectRouteApi(ShaleApiWrapper instance, Provider<RouteApiService> routeApiProvider) {
        instance.routeApi = routeApiProvider;
    }

    public static void injectShiftApi(ShaleApiWrapper instance, Provider<ShiftApiService> shiftApiProvider) {
        instance.shiftApi = shiftApiProvider;
    }

    public static void injectSiteVisitApi(ShaleApiWrapper instance, Provider<SiteVisitApiService> siteVisitApiProvider) {
        instance.siteVisitApi = siteVisitApiProvider;
    }

    public static void injectWaypointApi(ShaleApiWrapper instance, Provider<WaypointApiService> waypointApiProvider) {
        instance.waypointApi = waypointApiProvider;
    }
}
