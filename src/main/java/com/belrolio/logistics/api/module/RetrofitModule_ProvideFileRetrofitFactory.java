/*
 * Produces the Retrofit returned by RetrofitModule.provideFileRetrofit, feeding it whichever
 * client the file-client provider yields and the converter factory provider's current value.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitModule_ProvideFileRetrofitFactory implements Factory<Retrofit> {
  private final RetrofitModule module;

  private final Provider<OkHttpClient> fileClientProvider;

  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  /**
   * Module and providers are kept for the factory's lifetime; the asserts run only with assertions
   * enabled, so without them a null is stored until get() dereferences it.
   */
  public RetrofitModule_ProvideFileRetrofitFactory(
      RetrofitModule module,
      Provider<OkHttpClient> fileClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    assert module != null;
    this.module = module;
    assert fileClientProvider != null;
    this.fileClientProvider = fileClientProvider;
    assert gsonConverterFactoryProvider != null;
    this.gsonConverterFactoryProvider = gsonConverterFactoryProvider;
  }

  /**
   * Provider reads happen in argument order, client first; a null Retrofit from the module becomes
   * a NullPointerException here.
   */
  @Override
  public Retrofit get() {    return Preconditions.checkNotNull(
        module.provideFileRetrofit(fileClientProvider.get(), gsonConverterFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      RetrofitModule module,
      Provider<OkHttpClient> fileClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    return new RetrofitModule_ProvideFileRetrofitFactory(module, fileClientProvider, gsonConverterFactoryProvider);
  }
}
