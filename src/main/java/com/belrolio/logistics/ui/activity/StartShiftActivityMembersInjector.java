/*
 * Dagger members injector for StartShiftActivity that sets its apiManager and then its
 * truckApiService field from two providers held since construction. create is a static factory
 * over the constructor; injectMembers rejects a null activity with NullPointerException before
 * touching either provider.
 */
package com.belrolio.logistics.ui.activity;

import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.serviceinterface.TruckApiService;

public final class StartShiftActivityMembersInjector implements dagger.MembersInjector<StartShiftActivity> {
  private final javax.inject.Provider<ApiManager> apiManagerProvider;
  private final javax.inject.Provider<TruckApiService> truckApiServiceProvider;

  public StartShiftActivityMembersInjector(javax.inject.Provider<ApiManager> apiManagerProvider, javax.inject.Provider<TruckApiService> truckApiServiceProvider) {
    // These asserts check the providers only when Java assertions are enabled; otherwise a null
    // provider fails later, inside injectMembers.
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
    assert truckApiServiceProvider != null;
    this.truckApiServiceProvider = truckApiServiceProvider;
  }

  public static dagger.MembersInjector<StartShiftActivity> create(javax.inject.Provider<ApiManager> apiManagerProvider, javax.inject.Provider<TruckApiService> truckApiServiceProvider) {
      return new StartShiftActivityMembersInjector(apiManagerProvider, truckApiServiceProvider);
  }

  @Override
  public void injectMembers(StartShiftActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiManagerProvider.get();
    instance.truckApiService = truckApiServiceProvider.get();
  }
}
