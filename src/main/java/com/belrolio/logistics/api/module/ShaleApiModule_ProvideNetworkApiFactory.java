/*
 * Produces a NetworkApiService on demand by passing the Retrofit from retrofitProvider to the
 * module's provideNetworkApi. The module and provider are fixed at construction, and create is a
 * static shortcut to the constructor.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.NetworkApiService;

import retrofit2.Retrofit;

/**
 * Supplies the NetworkApiService for the server check, built by the module from the network
 * Retrofit.
 */
public final class ShaleApiModule_ProvideNetworkApiFactory implements Factory<NetworkApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideNetworkApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NetworkApiService get() {
    // Each get calls the module again with a freshly fetched Retrofit; nothing is cached here, and
    // a null from the module throws with this message instead of being returned.
    return Preconditions.checkNotNull(
        module.provideNetworkApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NetworkApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideNetworkApiFactory(module, retrofitProvider);
  }
}
