/*
 * Returns Retrofit instances from RetrofitModule.provideV4Retrofit, built from the OkHttpClient
 * and GsonConverterFactory its providers give on each request.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitModule_ProvideV4RetrofitFactory implements Factory<Retrofit> {
  private final RetrofitModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  /**
   * Captured references are final; pointing this factory at another client means building a new
   * one through create.
   */
  public RetrofitModule_ProvideV4RetrofitFactory(
      RetrofitModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert gsonConverterFactoryProvider != null;
    this.gsonConverterFactoryProvider = gsonConverterFactoryProvider;
  }

  /**
   * get() keeps no result, so two calls run provideV4Retrofit twice; Preconditions.checkNotNull
   * turns a null return into a NullPointerException.
   */
  @Override
  public Retrofit get() {    return Preconditions.checkNotNull(
        module.provideV4Retrofit(okHttpClientProvider.get(), gsonConverterFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same argument order as the constructor: module, client provider, converter provider.
   */
  public static Factory<Retrofit> create(
      RetrofitModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    return new RetrofitModule_ProvideV4RetrofitFactory(module, okHttpClientProvider, gsonConverterFactoryProvider);
  }
}
