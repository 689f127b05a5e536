/*
 * Dagger members injector for MapActivity: each injectMembers call asks the provider for an
 * ApiManager and assigns it to the activity's field.
 */
package com.belrolio.logistics.ui.activity.map;

import com.belrolio.logistics.api.ApiManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets MapActivity's apiManager field from the provider.
 */
public final class MapActivityInjector implements MembersInjector<MapActivity> {
  private final Provider<ApiManager> apiManagerProvider;

  public MapActivityInjector(Provider<ApiManager> apiManagerProvider) {
    // The assert only runs with assertions enabled; otherwise a null provider first fails inside
    // injectMembers.
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<MapActivity> create(Provider<ApiManager> apiManagerProvider) {
    return new MapActivityInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(MapActivity instance) {
    // A null activity is rejected before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiManagerProvider.get();
  }
}
