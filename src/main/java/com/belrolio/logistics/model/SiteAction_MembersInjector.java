/*
 * Sets the gson field of a SiteAction from a Gson provider, calling the provider again on each
 * injection. injectMembers rejects a null instance with NullPointerException, while the static
 * injectGson assigns without that check.
 */
package com.belrolio.logistics.model;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.google.gson.Gson;

public final class SiteAction_MembersInjector implements MembersInjector<SiteAction> {
  private final Provider<Gson> gsonProvider;

  public SiteAction_MembersInjector(Provider<Gson> gsonProvider) {
    // Checked only when the JVM runs with assertions enabled; otherwise a null provider is
    // accepted.
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<SiteAction> create(Provider<Gson> gsonProvider) {
    return new SiteAction_MembersInjector(gsonProvider);
  }

  @Override
  public void injectMembers(SiteAction instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.gson = gsonProvider.get();
  }

  public static void injectGson(SiteAction instance, Provider<Gson> gsonProvider) {
    instance.gson = gsonProvider.get();
  }
}
