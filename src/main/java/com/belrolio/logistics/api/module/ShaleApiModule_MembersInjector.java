/*
 * Holds eight providers and, when injectMembers runs on a ShaleApiModule, reads each once and
 * calls the module's manager, file, login, network and upload methods with the values. Five
 * providers feed provideApiManager in a single call, while the three Retrofit providers each feed
 * one service method, tying the file, login and network services to their own Retrofit. Providers
 * are only read during injectMembers, never at construction.
 */
package com.belrolio.logistics.api.module;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.belrolio.logistics.api.persistence.ApiPersistenceManager;
import com.belrolio.logistics.api.serviceinterface.AuthApiService;
import com.belrolio.logistics.api.serviceinterface.ConstantsApiService;
import com.belrolio.logistics.api.serviceinterface.LoginApiService;
import com.belrolio.logistics.api.serviceinterface.NetworkApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_MembersInjector implements MembersInjector<ShaleApiModule> {
  private final Provider<LoginApiService> loginApiServiceProvider;

  private final Provider<ApiPersistenceManager> apiCacheProvider;

  private final Provider<AuthApiService> authApiServiceProvider;

  private final Provider<ConstantsApiService> constantsApiServiceProvider;

  private final Provider<NetworkApiService> networkApiServiceProvider;

  /**
   * The three Retrofit providers share one type and differ only by position, so the order used in
   * create and the constructor decides which Retrofit each service method receives.
   */
  private final Provider<Retrofit> fileRetrofitProvider;

  private final Provider<Retrofit> loginRetrofitProvider;

  private final Provider<Retrofit> networkRetrofitProvider;

  /**
   * Null providers are rejected only when assertions are enabled; otherwise the constructor just
   * stores the references.
   */
  public ShaleApiModule_MembersInjector(
      Provider<LoginApiService> loginApiServiceProvider,
      Provider<ApiPersistenceManager> apiCacheProvider,
      Provider<AuthApiService> authApiServiceProvider,
      Provider<ConstantsApiService> constantsApiServiceProvider,
      Provider<NetworkApiService> networkApiServiceProvider,
      Provider<Retrofit> fileRetrofitProvider,
      Provider<Retrofit> loginRetrofitProvider,
      Provider<Retrofit> networkRetrofitProvider) {
    assert loginApiServiceProvider != null;
    this.loginApiServiceProvider = loginApiServiceProvider;
    assert apiCacheProvider != null;
    this.apiCacheProvider = apiCacheProvider;
    assert authApiServiceProvider != null;
    this.authApiServiceProvider = authApiServiceProvider;
    assert constantsApiServiceProvider != null;
    this.constantsApiServiceProvider = constantsApiServiceProvider;
    assert networkApiServiceProvider != null;
    this.networkApiServiceProvider = networkApiServiceProvider;
    assert fileRetrofitProvider != null;
    this.fileRetrofitProvider = fileRetrofitProvider;
    assert loginRetrofitProvider != null;
    this.loginRetrofitProvider = loginRetrofitProvider;
    assert networkRetrofitProvider != null;
    this.networkRetrofitProvider = networkRetrofitProvider;
  }

  /**
   * Forwards its arguments unchanged to the constructor; no caching or wrapping is added.
   */
  public static MembersInjector<ShaleApiModule> create(
      Provider<LoginApiService> loginApiServiceProvider,
      Provider<ApiPersistenceManager> apiCacheProvider,
      Provider<AuthApiService> authApiServiceProvider,
      Provider<ConstantsApiService> constantsApiServiceProvider,
      Provider<NetworkApiService> networkApiServiceProvider,
      Provider<Retrofit> fileRetrofitProvider,
      Provider<Retrofit> loginRetrofitProvider,
      Provider<Retrofit> networkRetrofitProvider) {
    return new ShaleApiModule_MembersInjector(
        loginApiServiceProvider,
        apiCacheProvider,
        authApiServiceProvider,
        constantsApiServiceProvider,
        networkApiServiceProvider,
        fileRetrofitProvider,
        loginRetrofitProvider,
        networkRetrofitProvider);
  }

  @Override
  public void injectMembers(ShaleApiModule instance) {
    // A null module throws before any provider's get() runs, so no dependency is created for a
    // failed injection.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The five get() calls run left to right before provideApiManager is entered, and that method
    // then swaps the positions of apiCache and authApiService when it builds the ApiManager.
    instance.provideApiManager(loginApiServiceProvider.get(), apiCacheProvider.get(), authApiServiceProvider.get(), constantsApiServiceProvider.get(), networkApiServiceProvider.get());
    instance.provideFileApi(fileRetrofitProvider.get());
    instance.provideLoginApi(loginRetrofitProvider.get());
    instance.provideNetworkApi(networkRetrofitProvider.get());
    // uploadDataService takes no dependencies, so this call needs no provider.
    instance.uploadDataService();
  }
}
