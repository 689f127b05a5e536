/*
 * Holds seven providers for a RetrofitModule and, when injectMembers runs, reads a value from each
 * and passes it into the module's provide methods. The four client providers each feed a different
 * Retrofit method, and the single GsonConverterFactory provider is read again for each of the five
 * Retrofit calls. Providers are supplied once through create or the constructor and are only read
 * inside injectMembers, so every get() happens at injection time rather than at construction.
 */
package com.belrolio.logistics.api.module;

import dagger.MembersInjector;

import com.google.gson.Gson;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitModule_MembersInjector implements MembersInjector<RetrofitModule> {
  private final Provider<OkHttpClient> authClientProvider;

  /**
   * Shared converter source: injectMembers calls get() on it five times, once per Retrofit method,
   * so whether those calls see one factory or several depends on how this provider was built.
   */
  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  private final Provider<OkHttpClient> fileClientProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * The login, network and v4 OkHttpClient providers are distinguished only by position; the
   * constructor order decides which client reaches which provider method.
   */
  private final Provider<OkHttpClient> loginClientProvider;

  private final Provider<OkHttpClient> networkClientProvider;

  private final Provider<OkHttpClient> v4ClientProvider;

  /**
   * Each assert rejects a null provider only when the JVM runs with assertions enabled; otherwise
   * the reference is stored as is and only a later get() on it would fail.
   */
  public RetrofitModule_MembersInjector(
      Provider<OkHttpClient> authClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider,
      Provider<OkHttpClient> fileClientProvider,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> loginClientProvider,
      Provider<OkHttpClient> networkClientProvider,
      Provider<OkHttpClient> v4ClientProvider) {
    assert authClientProvider != null;
    this.authClientProvider = authClientProvider;
    assert gsonConverterFactoryProvider != null;
    this.gsonConverterFactoryProvider = gsonConverterFactoryProvider;
    assert fileClientProvider != null;
    this.fileClientProvider = fileClientProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert loginClientProvider != null;
    this.loginClientProvider = loginClientProvider;
    assert networkClientProvider != null;
    this.networkClientProvider = networkClientProvider;
    assert v4ClientProvider != null;
    this.v4ClientProvider = v4ClientProvider;
  }

  /**
   * Argument order must match the constructor's, since four parameters share the type
   * Provider<OkHttpClient>; swapping two of them still compiles but sends clients to the wrong
   * provide methods.
   */
  public static MembersInjector<RetrofitModule> create(
      Provider<OkHttpClient> authClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider,
      Provider<OkHttpClient> fileClientProvider,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> loginClientProvider,
      Provider<OkHttpClient> networkClientProvider,
      Provider<OkHttpClient> v4ClientProvider) {
    return new RetrofitModule_MembersInjector(
        authClientProvider,
        gsonConverterFactoryProvider,
        fileClientProvider,
        gsonProvider,
        loginClientProvider,
        networkClientProvider,
        v4ClientProvider);
  }

  @Override
  public void injectMembers(RetrofitModule instance) {
    // A null module ends injection with a NullPointerException before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Return values are not kept, and the converter factory each Retrofit call receives comes
    // straight from the provider, not from the provideGsonFactory call two lines below.
    instance.provideAuthRetrofit(authClientProvider.get(), gsonConverterFactoryProvider.get());
    instance.provideFileRetrofit(fileClientProvider.get(), gsonConverterFactoryProvider.get());
    instance.provideGsonFactory(gsonProvider.get());
    instance.provideLoginRetrofit(loginClientProvider.get(), gsonConverterFactoryProvider.get());
    instance.provideNetworkRetrofit(networkClientProvider.get(), gsonConverterFactoryProvider.get());
    instance.provideV4Retrofit(v4ClientProvider.get(), gsonConverterFactoryProvider.get());
  }
}
