/*
 * Creates the FileApiService from the module's provideFileApi method, using whatever Retrofit the
 * stored provider returns at the moment get() is called. Nothing is built in the constructor, and
 * nothing is kept between calls.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.FileApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideFileApiFactory implements Factory<FileApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideFileApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FileApiService get() {
    // A null from provideFileApi is turned into a NullPointerException here, so callers never
    // receive null.
    return Preconditions.checkNotNull(
        module.provideFileApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FileApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideFileApiFactory(module, retrofitProvider);
  }
}
