/*
 * Member injector for OkHttpClientModule: given an ApiPersistenceManager provider, it calls three
 * of the module's client-building methods on the instance.
 */
package com.belrolio.logistics.api.module;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.belrolio.logistics.api.persistence.ApiPersistenceManager;

public final class OkHttpClientModule_MembersInjector
        implements MembersInjector<OkHttpClientModule> {
    private final Provider<ApiPersistenceManager> apiPersistenceManagerProvider;

    public OkHttpClientModule_MembersInjector(Provider<ApiPersistenceManager> apiPersistenceManagerProvider) {
        assert apiPersistenceManagerProvider != null;
        this.apiPersistenceManagerProvider = apiPersistenceManagerProvider;
    }

    @Override
    public void injectMembers(OkHttpClientModule instance) {
        // A null instance is rejected before any provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each line asks the provider for a persistence manager separately and builds a new
        // client; the returned clients are not stored on the instance.
        instance.provideCollectionOkHttpClient(apiPersistenceManagerProvider.get());
        instance.provideLoginOkHttpClient(apiPersistenceManagerProvider.get());
        instance.provideWebOkHttpClient(apiPersistenceManagerProvider.get());
    }

    public static MembersInjector<OkHttpClientModule> create(Provider<ApiPersistenceManager> apiPersistenceManagerProvider) {
        return new OkHttpClientModule_MembersInjector(apiPersistenceManagerProvider);
    }
}
