/*
 * Sets two fields of a NetworkChangeReceiver, apiManager and jobApiService, from the two providers
 * given at construction, as a Dagger MembersInjector. injectMembers delegates to injectReceiver,
 * which rejects a null instance and then reads each provider once per call.
 */
package com.belrolio.logistics.background;

import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.serviceinterface.JobApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NetworkChangeReceiverInjector implements MembersInjector<NetworkChangeReceiver> {
  private final Provider<ApiManager> apiProvider;
  private final Provider<JobApiService> jobApiProvider;

  public NetworkChangeReceiverInjector(Provider<ApiManager> apiProvider,
      Provider<JobApiService> jobApiProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider shows up as a
    // NullPointerException inside injectReceiver.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert jobApiProvider != null;
    this.jobApiProvider = jobApiProvider;
  }

  public static MembersInjector<NetworkChangeReceiver> create(Provider<ApiManager> apiProvider,
      Provider<JobApiService> jobApiProvider) {
    return new NetworkChangeReceiverInjector(apiProvider, jobApiProvider);
  }

  @Override
  public void injectMembers(NetworkChangeReceiver instance) {
    injectReceiver(instance);
  }

  public void injectReceiver(NetworkChangeReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiProvider.get();
    instance.jobApiService = jobApiProvider.get();
  }
}
