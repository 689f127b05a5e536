/*
 * Gives out the Retrofit made by RetrofitModule.provideNetworkRetrofit, handing it the current
 * values of an OkHttpClient provider and a GsonConverterFactory provider.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitModule_ProvideNetworkRetrofitFactory implements Factory<Retrofit> {
  private final RetrofitModule module;

  /**
   * The generic name does not say which client this is; the binding chosen in create decides it,
   * and a different Provider<OkHttpClient> would still compile.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  public RetrofitModule_ProvideNetworkRetrofitFactory(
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
   * Both providers are read on each call, so any per-call instances they return are passed
   * through; a null from the module raises a NullPointerException with the message below.
   */
  @Override
  public Retrofit get() {    return Preconditions.checkNotNull(
        module.provideNetworkRetrofit(okHttpClientProvider.get(), gsonConverterFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      RetrofitModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    return new RetrofitModule_ProvideNetworkRetrofitFactory(module, okHttpClientProvider, gsonConverterFactoryProvider);
  }
}
