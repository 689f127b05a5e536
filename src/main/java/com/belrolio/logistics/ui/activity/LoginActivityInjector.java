/*
 * Gives a LoginActivity its apiManager by reading apiManagerProvider, which is fixed at
 * construction; create is a static shortcut to the constructor.
 */
package com.belrolio.logistics.ui.activity;

import com.belrolio.logistics.api.ApiManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets LoginActivity's apiManager field from the provider.
 */
public final class LoginActivityInjector implements MembersInjector<LoginActivity> {
  private final Provider<ApiManager> apiManagerProvider;

  public LoginActivityInjector(Provider<ApiManager> apiManagerProvider) {
    assert apiManagerProvider != null;
    // The assert runs only when Java assertions are enabled.
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<LoginActivity> create(Provider<ApiManager> apiManagerProvider) {
    return new LoginActivityInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call fetches from the provider again, so sharing of one ApiManager depends on that
    // provider.
    instance.apiManager = apiManagerProvider.get();
  }
}
