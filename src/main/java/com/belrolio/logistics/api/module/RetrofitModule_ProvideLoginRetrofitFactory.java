/*
 * Wraps RetrofitModule.provideLoginRetrofit as a Factory so a Retrofit can be requested on demand,
 * with its client and converter read from providers each time.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitModule_ProvideLoginRetrofitFactory implements Factory<Retrofit> {
  private final RetrofitModule module;

  /**
   * Named generically; which OkHttpClient lands here is set by the caller of create, following the
   * same positional rule as the login provider in RetrofitModule_MembersInjector.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  public RetrofitModule_ProvideLoginRetrofitFactory(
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
   * Every call delegates to the module again rather than returning a stored Retrofit; checkNotNull
   * yields either a non-null result or a NullPointerException.
   */
  @Override
  public Retrofit get() {    return Preconditions.checkNotNull(
        module.provideLoginRetrofit(okHttpClientProvider.get(), gsonConverterFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      RetrofitModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    return new RetrofitModule_ProvideLoginRetrofitFactory(module, okHttpClientProvider, gsonConverterFactoryProvider);
  }
}
