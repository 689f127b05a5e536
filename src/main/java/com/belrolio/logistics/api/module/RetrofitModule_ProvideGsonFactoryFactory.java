/*
 * Supplies the GsonConverterFactory by reading a Gson from its provider and passing it to the
 * module's provideGsonFactory on every get().
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.gson.Gson;

import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitModule_ProvideGsonFactoryFactory implements Factory<GsonConverterFactory> {
  private final RetrofitModule module;

  private final Provider<Gson> gsonProvider;

  public RetrofitModule_ProvideGsonFactoryFactory(
      RetrofitModule module, Provider<Gson> gsonProvider) {
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  /**
   * Unlike the Retrofit factories, this one needs only a Gson; checkNotNull makes a null result
   * fail here with a NullPointerException instead of reaching callers as null.
   */
  @Override
  public GsonConverterFactory get() {    return Preconditions.checkNotNull(
        module.provideGsonFactory(gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GsonConverterFactory> create(
      RetrofitModule module, Provider<Gson> gsonProvider) {
    return new RetrofitModule_ProvideGsonFactoryFactory(module, gsonProvider);
  }
}
