/*
 * Dagger members injector for DeauthorizationDialog: each injectMembers call asks the provider for
 * a LoginApiService and assigns it to the dialog's field.
 */
package com.belrolio.logistics.ui.dialog;

import com.belrolio.logistics.api.serviceinterface.LoginApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets DeauthorizationDialog's loginApiService field from the provider.
 */
public final class DeauthorizationDialogMembersInjector implements MembersInjector<DeauthorizationDialog> {
  private final Provider<LoginApiService> loginApiServiceProvider;

  public DeauthorizationDialogMembersInjector(Provider<LoginApiService> loginApiServiceProvider) {
    // Checked only with assertions enabled; otherwise a null provider fails later in
    // injectMembers.
    assert loginApiServiceProvider != null;
    this.loginApiServiceProvider = loginApiServiceProvider;
  }

  public static MembersInjector<DeauthorizationDialog> create(Provider<LoginApiService> loginApiServiceProvider) {
    return new DeauthorizationDialogMembersInjector(loginApiServiceProvider);
  }

  @Override
  public void injectMembers(DeauthorizationDialog instance) {
    // A null dialog is rejected before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.loginApiService = loginApiServiceProvider.get();
  }
}
