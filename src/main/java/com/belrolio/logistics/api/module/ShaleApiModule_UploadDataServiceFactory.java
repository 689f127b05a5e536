/*
 * Hands out the UploadDataService made by the module's uploadDataService method, with no other
 * dependencies. Every get() asks the module again, and a null return is reported as a
 * NullPointerException with the message below.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.belrolio.logistics.background.UploadDataService;

public final class ShaleApiModule_UploadDataServiceFactory implements Factory<UploadDataService> {
  private final ShaleApiModule module;

  public ShaleApiModule_UploadDataServiceFactory(ShaleApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UploadDataService get() {
    return Preconditions.checkNotNull(
        module.uploadDataService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UploadDataService> create(ShaleApiModule module) {
    return new ShaleApiModule_UploadDataServiceFactory(module);
  }
}
