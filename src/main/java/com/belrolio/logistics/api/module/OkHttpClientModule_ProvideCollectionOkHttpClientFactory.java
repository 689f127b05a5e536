/*
 * Supplies an OkHttpClient by calling provideCollectionOkHttpClient with a persistence manager
 * taken from its provider.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.persistence.ApiPersistenceManager;

import okhttp3.OkHttpClient;

public final class OkHttpClientModule_ProvideCollectionOkHttpClientFactory implements Factory<OkHttpClient> {
    private final OkHttpClientModule module;
    private final Provider<ApiPersistenceManager> apiPersistenceManagerProvider;

    public OkHttpClientModule_ProvideCollectionOkHttpClientFactory(OkHttpClientModule module, Provider<ApiPersistenceManager> apiPersistenceManagerProvider) {
        // These asserts apply only when assertions are enabled; create builds the same object
        // through this constructor.
        assert module != null;
        this.module = module;
        assert apiPersistenceManagerProvider != null;
        this.apiPersistenceManagerProvider = apiPersistenceManagerProvider;
    }

    /**
     * Every get() fetches the persistence manager again and builds a new client, because the
     * module method starts from a new builder each time; nothing is cached here.
     */
    @Override
    public OkHttpClient get() {
        // checkNotNull turns a null result into a NullPointerException that carries the given
        // message.
        return Preconditions.checkNotNull(module.provideCollectionOkHttpClient(apiPersistenceManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OkHttpClient> create(OkHttpClientModule module, Provider<ApiPersistenceManager> apiPersistenceManagerProvider) {
        return new OkHttpClientModule_ProvideCollectionOkHttpClientFactory(module, apiPersistenceManagerProvider);
    }
}
