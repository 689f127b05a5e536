/*
 * Fills the apiManager field of an UploadDataService after it is built, taking the value from the
 * Provider given to the constructor or to the static create factory. Each injectMembers call asks
 * the provider again, and a null instance throws NullPointerException before the provider is used.
 */
package com.belrolio.logistics.background;

import com.belrolio.logistics.api.ApiManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class UploadDataServiceMembersInjector implements MembersInjector<UploadDataService> {
  private final Provider<ApiManager> apiManagerProvider;

  public UploadDataServiceMembersInjector(Provider<ApiManager> apiManagerProvider) {
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<UploadDataService> create(Provider<ApiManager> apiManagerProvider) {
    return new UploadDataServiceMembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(UploadDataService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiManagerProvider.get();
  }
}
