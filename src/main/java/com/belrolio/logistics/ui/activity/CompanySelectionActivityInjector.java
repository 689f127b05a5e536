/*
 * Gives a CompanySelectionActivity its apiManager by reading apiManagerProvider, which is fixed at
 * construction; create is a static shortcut to the constructor.
 */
package com.belrolio.logistics.ui.activity;

import com.belrolio.logistics.api.ApiManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets CompanySelectionActivity's apiManager field from the provider.
 */
public final class CompanySelectionActivityInjector implements MembersInjector<CompanySelectionActivity> {
  private final Provider<ApiManager> apiManagerProvider;

  public CompanySelectionActivityInjector(Provider<ApiManager> apiManagerProvider) {
    // The assert runs only when Java assertions are enabled.
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<CompanySelectionActivity> create(Provider<ApiManager> apiManagerProvider) {
    return new CompanySelectionActivityInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(CompanySelectionActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call fetches from the provider again, so whether activities share one ApiManager
    // depends on that provider.
    instance.apiManager = apiManagerProvider.get();
  }
}
