/*
 * Sets SiteRepository's siteApi field from a Dagger Provider. create wraps the provider, and each
 * injectMembers call asks the provider for a service and assigns it, after rejecting a null target
 * with NullPointerException.
 */
package com.belrolio.logistics.dao;

import com.belrolio.logistics.api.serviceinterface.SiteApiService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SiteRepository_MembersInjector implements MembersInjector<SiteRepository> {
  private final Provider<SiteApiService> siteApiProvider;

  public SiteRepository_MembersInjector(Provider<SiteApiService> siteApiProvider) {
    assert siteApiProvider != null;
    this.siteApiProvider = siteApiProvider;
  }

  public static MembersInjector<SiteRepository> create(Provider<SiteApiService> siteApiProvider) {
    return new SiteRepository_MembersInjector(siteApiProvider);
  }

  @Override
  public void injectMembers(SiteRepository instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether each call yields a new service or a shared one depends on the provider.
    instance.siteApi = siteApiProvider.get();
  }
}
