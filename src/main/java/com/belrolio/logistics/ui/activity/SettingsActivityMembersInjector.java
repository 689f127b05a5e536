package com.belrolio.logistics.ui.activity;

import com.belrolio.logistics.api.ApiManager;

/**
 * Sets the injected fields of a SettingsActivity from a provider. A new value is fetched on every
 * injectMembers call.
 */
public final class SettingsActivityMembersInjector implements a.a_2<SettingsActivity> {
  private final c.a.a_2<ApiManager> apiManagerProvider;

  public SettingsActivityMembersInjector(c.a.a_2<ApiManager> apiManagerProvider) {
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
  }

  public static a.a_2<SettingsActivity> create(c.a.a_2<ApiManager> apiManagerProvider) {
      return new SettingsActivityMembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // Fails fast with a clear message instead of a less specific NullPointerException on the field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiManagerProvider.get();
  }
}
