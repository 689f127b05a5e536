/*
 * Supplies the TruckCompartmentApiService by handing a Retrofit from the stored provider to the
 * module's provideTruckCompartmentApi method. The factory caches nothing, so repeated get() calls
 * repeat both the provider lookup and the module call. create() returns the same object the public
 * constructor would.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.TruckCompartmentApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideTruckCompartmentApiFactory
    implements Factory<TruckCompartmentApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideTruckCompartmentApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TruckCompartmentApiService get() {
    // Retrofit is fetched first, and only then is the module called. If the module returns null,
    // checkNotNull throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideTruckCompartmentApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TruckCompartmentApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideTruckCompartmentApiFactory(module, retrofitProvider);
  }
}
