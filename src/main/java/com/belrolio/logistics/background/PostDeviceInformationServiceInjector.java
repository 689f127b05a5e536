/*
 * Sets the truckApiService field of a PostDeviceInformationService from a stored TruckApiService
 * provider, as a Dagger MembersInjector; injectMembers forwards to injectService, which rejects a
 * null instance before writing the field.
 */
package com.belrolio.logistics.background;

import com.belrolio.logistics.api.serviceinterface.TruckApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PostDeviceInformationServiceInjector
    implements MembersInjector<PostDeviceInformationService> {
  private final Provider<TruckApiService> truckApiProvider;

  public PostDeviceInformationServiceInjector(Provider<TruckApiService> truckApiProvider) {
    assert truckApiProvider != null;
    this.truckApiProvider = truckApiProvider;
  }

  public static MembersInjector<PostDeviceInformationService> create(
      Provider<TruckApiService> truckApiProvider) {
    return new PostDeviceInformationServiceInjector(truckApiProvider);
  }

  @Override
  public void injectMembers(PostDeviceInformationService instance) {
    injectService(instance);
  }

  public void injectService(PostDeviceInformationService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is read on every injection, so each service gets whatever instance the
    // provider's binding yields at that moment.
    instance.truckApiService = truckApiProvider.get();
  }
}
