/*
 * Fills SettingsActivity's apiManager field from a Dagger provider; create wraps the constructor,
 * and injectMembers, called on an existing activity instance, takes a fresh provider.get() each
 * time and throws NullPointerException for a null instance.
 */
package com.belrolio.logistics.ui.activity;

import com.belrolio.logistics.api.ApiManager;

public final class SettingsActivityMembersInjector implements dagger.MembersInjector<SettingsActivity> {
  private final javax.inject.Provider<ApiManager> apiManagerProvider;

  public SettingsActivityMembersInjector(javax.inject.Provider<ApiManager> apiManagerProvider) {
    // This null check runs only when Java assertions are enabled.
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
  }

  public static dagger.MembersInjector<SettingsActivity> create(javax.inject.Provider<ApiManager> apiManagerProvider) {
      return new SettingsActivityMembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiManagerProvider.get();
  }
}
