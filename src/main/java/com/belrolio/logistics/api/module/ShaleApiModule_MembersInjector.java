package com.belrolio.logistics.api.module;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.belrolio.logistics.api.persistence.ApiPersistenceManager;
import com.belrolio.logistics.api.serviceinterface.AuthApiService;
import com.belrolio.logistics.api.serviceinterface.ConstantsApiService;
import com.belrolio.logistics.api.serviceinterface.LoginApiService;
import com.belrolio.logistics.api.serviceinterface.NetworkApiService;

import retrofit2.Retrofit;

/**
 * Invokes selected ShaleApiModule provider methods on an existing module with values from the
 * providers below; return values are discarded.
 */
public final class ShaleApiModule_MembersInjector implements MembersInjector<ShaleApiModule> {
  private final Provider<LoginApiService> loginApiServiceProvider;

  private final Provider<ApiPersistenceManager> apiCacheProvider;

  private final Provider<AuthApiService> authApiServiceProvider;

  private final Provider<ConstantsApiService> constantsApiServiceProvider;

  private final Provider<NetworkApiService> networkApiServiceProvider;

  /**
   * The three Retrofit providers are told apart only by position: the first goes to
   * provideFileApi, the second to provideLoginApi, the third to provideNetworkApi.
   */
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<Retrofit> retrofitProvider2;

  private final Provider<Retrofit> retrofitProvider3;

  public ShaleApiModule_MembersInjector(
      Provider<LoginApiService> loginApiServiceProvider,
      Provider<ApiPersistenceManager> apiCacheProvider,
      Provider<AuthApiService> authApiServiceProvider,
      Provider<ConstantsApiService> constantsApiServiceProvider,
      Provider<NetworkApiService> networkApiServiceProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<Retrofit> retrofitProvider2,
      Provider<Retrofit> retrofitProvider3) {
    // Asserts only act when assertions are enabled; otherwise a null provider fails later inside
    // injectMembers.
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
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
    assert retrofitProvider2 != null;
    this.retrofitProvider2 = retrofitProvider2;
    assert retrofitProvider3 != null;
    this.retrofitProvider3 = retrofitProvider3;
  }

  public static MembersInjector<ShaleApiModule> create(
      Provider<LoginApiService> loginApiServiceProvider,
      Provider<ApiPersistenceManager> apiCacheProvider,
      Provider<AuthApiService> authApiServiceProvider,
      Provider<ConstantsApiService> constantsApiServiceProvider,
      Provider<NetworkApiService> networkApiServiceProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<Retrofit> retrofitProvider2,
      Provider<Retrofit> retrofitProvider3) {
    return new ShaleApiModule_MembersInjector(
        loginApiServiceProvider,
        apiCacheProvider,
        authApiServiceProvider,
        constantsApiServiceProvider,
        networkApiServiceProvider,
        retrofitProvider,
        retrofitProvider2,
        retrofitProvider3);
  }

  @Override
  public void injectMembers(ShaleApiModule instance) {
    // A null module is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Arguments follow provideApiManager's own order, with apiCache second, not the ApiManager
    // constructor's order.
    instance.provideApiManager(loginApiServiceProvider.get(), apiCacheProvider.get(), authApiServiceProvider.get(), constantsApiServiceProvider.get(), networkApiServiceProvider.get());
    instance.provideFileApi(retrofitProvider.get());
    instance.provideLoginApi(retrofitProvider2.get());
    instance.provideNetworkApi(retrofitProvider3.get());
    // Its UploadDataService is created and immediately dropped.
    instance.uploadDataService();
  }
}
