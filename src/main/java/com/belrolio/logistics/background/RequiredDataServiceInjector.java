/*
 * Fills the apiManager field of a RequiredDataService from a stored provider, as a Dagger
 * MembersInjector; create wraps the constructor and injectMembers forwards to injectService.
 */
package com.belrolio.logistics.background;

import com.belrolio.logistics.api.ApiManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RequiredDataServiceInjector implements MembersInjector<RequiredDataService> {
  private final Provider<ApiManager> apiProvider;

  public RequiredDataServiceInjector(Provider<ApiManager> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<RequiredDataService> create(Provider<ApiManager> apiProvider) {
    return new RequiredDataServiceInjector(apiProvider);
  }

  @Override
  public void injectMembers(RequiredDataService instance) {
    injectService(instance);
  }

  public void injectService(RequiredDataService instance) {
    // Null is rejected with an explicit message before the provider is read, so a null instance
    // never triggers a provider call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiProvider.get();
  }
}
