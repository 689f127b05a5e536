/*
 * Turns Retrofit instances into API service proxies and creates the Gson, cache, manager and
 * upload objects. Each service method only calls retrofit.create on the Retrofit it is handed, so
 * which Retrofit configuration a service uses is decided by whoever calls it, not here. No method
 * stores anything and every call builds a new object, so any sharing of instances has to come from
 * the caller.
 */
package com.belrolio.logistics.api.module;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.persistence.ApiPersistenceManager;
import com.belrolio.logistics.api.serviceinterface.AccountApiService;
import com.belrolio.logistics.api.serviceinterface.AuthApiService;
import com.belrolio.logistics.api.serviceinterface.ConstantsApiService;
import com.belrolio.logistics.api.serviceinterface.FileApiService;
import com.belrolio.logistics.api.serviceinterface.JobApiService;
import com.belrolio.logistics.api.serviceinterface.LogApiService;
import com.belrolio.logistics.api.serviceinterface.LoginApiService;
import com.belrolio.logistics.api.serviceinterface.NetworkApiService;
import com.belrolio.logistics.api.serviceinterface.RouteApiService;
import com.belrolio.logistics.api.serviceinterface.ShiftApiService;
import com.belrolio.logistics.api.serviceinterface.SiteApiService;
import com.belrolio.logistics.api.serviceinterface.SiteVisitApiService;
import com.belrolio.logistics.api.serviceinterface.TruckApiService;
import com.belrolio.logistics.api.serviceinterface.TruckCompartmentApiService;
import com.belrolio.logistics.api.serviceinterface.WaypointApiService;
import com.belrolio.logistics.location.LocationJsonAdapters;
import com.belrolio.logistics.background.UploadDataService;

import retrofit2.Retrofit;

/**
 * Builds the instances for all the api services
 */
public class ShaleApiModule {

    /**
     * Retrofit.create builds a proxy from the interface's annotated methods and throws
     * IllegalArgumentException if the class given is not an interface.
     */
    public AccountApiService provideAccountApi(Retrofit retrofit) {
        return retrofit.create(AccountApiService.class);
    }

    /**
     * Returns a new ApiPersistenceManager on every call, so two callers get separate instances
     * unless the wiring keeps one.
     */
    public ApiPersistenceManager provideApiCache() {
        return new ApiPersistenceManager();
    }

    /**
     * Parameter order differs from the ApiManager constructor: apiCache is second here but third
     * there, and authApiService moves from third to second; keep both orders in mind when changing
     * either signature.
     */
    public ApiManager provideApiManager(LoginApiService loginApiService, ApiPersistenceManager apiCache, AuthApiService authApiService, ConstantsApiService constantsApiService, NetworkApiService networkApiService) {
        return new ApiManager(loginApiService, authApiService, apiCache, constantsApiService, networkApiService);
    }

    public AuthApiService provideAuthApi(Retrofit retrofit) {
        return retrofit.create(AuthApiService.class);
    }

    public ConstantsApiService provideConstantApi(Retrofit retrofit) {
        return retrofit.create(ConstantsApiService.class);
    }

    public FileApiService provideFileApi(Retrofit retrofit) {
        return retrofit.create(FileApiService.class);
    }

    public Gson provideGson() {
        // Both adapters are registered for Location, so the built Gson uses them for Location
        // values instead of mapping the object's fields reflectively.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Location.class, new LocationJsonAdapters.LocationDeserializer());
        builder.registerTypeAdapter(Location.class, new LocationJsonAdapters.LocationSerializer());
        return builder.create();
    }


    public JobApiService provideJobApi(Retrofit retrofit) {
        return retrofit.create(JobApiService.class);
    }

    public LogApiService provideLogApi(Retrofit retrofit) {
        return retrofit.create(LogApiService.class);
    }

    /**
     * ShaleApiModule_MembersInjector gives the login, network and file service methods their own
     * named Retrofit; the other service methods get whatever Retrofit their caller supplies.
     */
    public LoginApiService provideLoginApi(Retrofit retrofit) {
        return retrofit.create(LoginApiService.class);
    }

    public NetworkApiService provideNetworkApi(Retrofit retrofit) {
        return retrofit.create(NetworkApiService.class);
    }

    public RouteApiService provideRouteApi(Retrofit retrofit) {
        return retrofit.create(RouteApiService.class);
    }

    public ShiftApiService provideShiftApi(Retrofit retrofit) {
        return retrofit.create(ShiftApiService.class);
    }

    public SiteApiService provideSiteApi(Retrofit retrofit) {
        return retrofit.create(SiteApiService.class);
    }

    public SiteVisitApiService provideSiteVisitApi(Retrofit retrofit) {
        return retrofit.create(SiteVisitApiService.class);
    }

    public TruckApiService provideTruckApi(Retrofit retrofit) {
        return retrofit.create(TruckApiService.class);
    }

    public TruckCompartmentApiService provideTruckCompartmentApi(Retrofit retrofit) {
        return retrofit.create(TruckCompartmentApiService.class);
    }

    public WaypointApiService provideWaypointApi(Retrofit retrofit) {
        return retrofit.create(WaypointApiService.class);
    }

    /**
     * Takes no dependencies and creates a new UploadDataService per call, like the other methods
     * here.
     */
    public UploadDataService uploadDataService() {
        return new UploadDataService();
    }
}
