/*
 * Supplies a Retrofit built by RetrofitModule.provideAuthRetrofit from the OkHttpClient and
 * GsonConverterFactory that its two providers return at the moment get() is called.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitModule_ProvideAuthRetrofitFactory implements Factory<Retrofit> {
  private final RetrofitModule module;

  /**
   * Fed by the caller of create; nothing here checks that this is the auth client rather than any
   * other OkHttpClient provider.
   */
  private final Provider<OkHttpClient> authClientProvider;

  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  public RetrofitModule_ProvideAuthRetrofitFactory(
      RetrofitModule module,
      Provider<OkHttpClient> authClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    assert module != null;
    this.module = module;
    assert authClientProvider != null;
    this.authClientProvider = authClientProvider;
    assert gsonConverterFactoryProvider != null;
    this.gsonConverterFactoryProvider = gsonConverterFactoryProvider;
  }

  /**
   * Nothing is cached: each get() reads both providers and calls the module again, and
   * Preconditions.checkNotNull throws a NullPointerException with the message below if the module
   * returns null.
   */
  @Override
  public Retrofit get() {    return Preconditions.checkNotNull(
        module.provideAuthRetrofit(authClientProvider.get(), gsonConverterFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      RetrofitModule module,
      Provider<OkHttpClient> authClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    return new RetrofitModule_ProvideAuthRetrofitFactory(module, authClientProvider, gsonConverterFactoryProvider);
  }
}
