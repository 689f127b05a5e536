/*
 * Fills the apiManager and fileApi fields of an UploadImageService from two Providers held since
 * construction; create is a static factory for the same constructor. Each injectMembers call reads
 * both providers again, ApiManager first, and a null instance throws NullPointerException before
 * either provider is used.
 */
package com.belrolio.logistics.background;

import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.serviceinterface.FileApiService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class UploadImageServiceMembersInjector implements MembersInjector<UploadImageService> {
  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<FileApiService> fileApiServiceProvider;

  public UploadImageServiceMembersInjector(
      Provider<ApiManager> apiManagerProvider,
      Provider<FileApiService> fileApiServiceProvider) {
    // These asserts run only when assertions are enabled, so otherwise a null provider is stored
    // and only fails later in injectMembers.
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
    assert fileApiServiceProvider != null;
    this.fileApiServiceProvider = fileApiServiceProvider;
  }

  public static MembersInjector<UploadImageService> create(
      Provider<ApiManager> apiManagerProvider,
      Provider<FileApiService> fileApiServiceProvider) {
    return new UploadImageServiceMembersInjector(apiManagerProvider, fileApiServiceProvider);
  }

  @Override
  public void injectMembers(UploadImageService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiManagerProvider.get();
    instance.fileApi = fileApiServiceProvider.get();
  }
}
