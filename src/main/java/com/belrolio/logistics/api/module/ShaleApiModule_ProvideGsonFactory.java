/*
 * Supplies the module's Gson through the Factory interface. The factory needs no other dependency,
 * calls provideGson again on every get(), and throws a NullPointerException if that call returns
 * null.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.google.gson.Gson;

public final class ShaleApiModule_ProvideGsonFactory implements Factory<Gson> {
  private final ShaleApiModule module;

  public ShaleApiModule_ProvideGsonFactory(ShaleApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(ShaleApiModule module) {
    return new ShaleApiModule_ProvideGsonFactory(module);
  }
}
