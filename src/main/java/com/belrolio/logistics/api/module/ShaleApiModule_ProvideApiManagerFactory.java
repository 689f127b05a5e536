/*
 * Builds an ApiManager by taking one instance from each of five providers and passing them, in a
 * fixed order, to the module's provideApiManager method. The constructor only stores the module
 * and providers. Nothing is resolved until get() runs, and each call to get() asks every provider
 * and the module again. get() rejects a null result, and create() is a static shortcut to the same
 * constructor that returns the Factory type.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.persistence.ApiPersistenceManager;
import com.belrolio.logistics.api.serviceinterface.AuthApiService;
import com.belrolio.logistics.api.serviceinterface.ConstantsApiService;
import com.belrolio.logistics.api.serviceinterface.LoginApiService;
import com.belrolio.logistics.api.serviceinterface.NetworkApiService;

public final class ShaleApiModule_ProvideApiManagerFactory implements Factory<ApiManager> {
  private final ShaleApiModule module;

  private final Provider<LoginApiService> loginApiServiceProvider;

  /**
   * Supplies the ApiPersistenceManager, which goes in as the second argument of provideApiManager.
   */
  private final Provider<ApiPersistenceManager> apiCacheProvider;

  private final Provider<AuthApiService> authApiServiceProvider;

  private final Provider<ConstantsApiService> constantsApiServiceProvider;

  private final Provider<NetworkApiService> networkApiServiceProvider;

  public ShaleApiModule_ProvideApiManagerFactory(
      ShaleApiModule module,
      Provider<LoginApiService> loginApiServiceProvider,
      Provider<ApiPersistenceManager> apiCacheProvider,
      Provider<AuthApiService> authApiServiceProvider,
      Provider<ConstantsApiService> constantsApiServiceProvider,
      Provider<NetworkApiService> networkApiServiceProvider) {
    // These asserts run only when the JVM has assertions enabled. Without them a null module or
    // provider is stored as is and fails later with a NullPointerException inside get().
    assert module != null;
    this.module = module;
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
  }

  @Override
  public ApiManager get() {
    // Java evaluates the provider calls left to right, login first and network last, so if one
    // throws, the later ones are never asked. A null ApiManager becomes a NullPointerException
    // with the message below.
    return Preconditions.checkNotNull(
        module.provideApiManager(
            loginApiServiceProvider.get(),
            apiCacheProvider.get(),
            authApiServiceProvider.get(),
            constantsApiServiceProvider.get(),
            networkApiServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiManager> create(
      ShaleApiModule module,
      Provider<LoginApiService> loginApiServiceProvider,
      Provider<ApiPersistenceManager> apiCacheProvider,
      Provider<AuthApiService> authApiServiceProvider,
      Provider<ConstantsApiService> constantsApiServiceProvider,
      Provider<NetworkApiService> networkApiServiceProvider) {
    return new ShaleApiModule_ProvideApiManagerFactory(
        module,
        loginApiServiceProvider,
        apiCacheProvider,
        authApiServiceProvider,
        constantsApiServiceProvider,
        networkApiServiceProvider);
  }
}
