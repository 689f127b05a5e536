/*
 * Fills the apiManager field of a JobFetchService from the stored provider, as a Dagger
 * MembersInjector; create and the constructor only keep the provider, and injectMembers forwards
 * to injectService.
 */
package com.belrolio.logistics.background;

import com.belrolio.logistics.api.ApiManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class JobFetchServiceInjector implements MembersInjector<JobFetchService> {
  private final Provider<ApiManager> apiProvider;

  public JobFetchServiceInjector(Provider<ApiManager> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<JobFetchService> create(Provider<ApiManager> apiProvider) {
    return new JobFetchServiceInjector(apiProvider);
  }

  @Override
  public void injectMembers(JobFetchService instance) {
    injectService(instance);
  }

  public void injectService(JobFetchService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every injection, so whether services share one ApiManager
    // depends on how the provider is bound.
    instance.apiManager = apiProvider.get();
  }
}
