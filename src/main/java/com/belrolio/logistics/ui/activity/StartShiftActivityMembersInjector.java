package com.belrolio.logistics.ui.activity;

import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.serviceinterface.TruckApiService;

/**
 * Sets both injected fields of a StartShiftActivity. Each call fetches from both providers, in the
 * order apiManager then truckApiService.
 */
public final class StartShiftActivityMembersInjector implements a.a_2<StartShiftActivity> {
  private final c.a.a_2<ApiManager> apiManagerProvider;
  private final c.a.a_2<TruckApiService> truckApiServiceProvider;

  /**
   * The asserts only run when assertions are enabled. Otherwise a null provider is stored and
   * fails later in injectMembers.
   */
  public StartShiftActivityMembersInjector(c.a.a_2<ApiManager> apiManagerProvider, c.a.a_2<TruckApiService> truckApiServiceProvider) {
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
    assert truckApiServiceProvider != null;
    this.truckApiServiceProvider = truckApiServiceProvider;
  }

  public static a.a_2<StartShiftActivity> create(c.a.a_2<ApiManager> apiManagerProvider, c.a.a_2<TruckApiService> truckApiServiceProvider) {
      return new StartShiftActivityMembersInjector(apiManagerProvider, truckApiServiceProvider);
  }

  @Override
  public void injectMembers(StartShiftActivity instance) {
    // Checked before any provider is touched, so a null instance never triggers provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiManagerProvider.get();
    instance.truckApiService = truckApiServiceProvider.get();
  }
}
