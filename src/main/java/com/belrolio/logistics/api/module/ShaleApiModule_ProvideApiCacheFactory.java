/*
 * Supplies ApiPersistenceManager instances from ShaleApiModule.provideApiCache, which takes no
 * inputs, so only the module is held.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.belrolio.logistics.api.persistence.ApiPersistenceManager;

public final class ShaleApiModule_ProvideApiCacheFactory implements Factory<ApiPersistenceManager> {
  private final ShaleApiModule module;

  public ShaleApiModule_ProvideApiCacheFactory(ShaleApiModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * Each get() calls the module again, which builds a new manager; checkNotNull rejects a null
   * return.
   */
  @Override
  public ApiPersistenceManager get() {    return Preconditions.checkNotNull(
        module.provideApiCache(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiPersistenceManager> create(ShaleApiModule module) {
    return new ShaleApiModule_ProvideApiCacheFactory(module);
  }
}
