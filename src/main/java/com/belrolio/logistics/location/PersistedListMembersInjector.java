/*
 * Dagger members injector that fills the gson field of a PersistedList constant from a Gson
 * provider. create wraps the given provider. injectMembers rejects a null target, then fetches a
 * Gson from the provider on each call and assigns it.
 */
package com.belrolio.logistics.location;

import com.google.gson.Gson;

import dagger.MembersInjector;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class PersistedListMembersInjector
        implements MembersInjector<PersistedList> {
  private final Provider<Gson> gsonProvider;

  public PersistedListMembersInjector(Provider<Gson> gsonProvider) {
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<PersistedList> create(
      Provider<Gson> gsonProvider) {
    return new PersistedListMembersInjector(gsonProvider);
  }

  @Override
  public void injectMembers(PersistedList instance) {
    if (instance == null) {
      throw new NullPointerException(
          "Cannot inject members into a null reference");
    }
    instance.gson = gsonProvider.get();
  }
}
