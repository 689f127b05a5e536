/*
 * Supplies the file client by calling provideFileOkHttpClient, whose no-retry setting and timeouts
 * are fixed inside the module.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.persistence.ApiPersistenceManager;

import okhttp3.OkHttpClient;

public final class OkHttpClientModule_ProvideFileOkHttpClientFactory implements Factory<OkHttpClient> {
    private final OkHttpClientModule module;
    private final Provider<ApiPersistenceManager> apiPersistenceManagerProvider;

    public OkHttpClientModule_ProvideFileOkHttpClientFactory(OkHttpClientModule module, Provider<ApiPersistenceManager> apiPersistenceManagerProvider) {
        // Both asserts take effect only when assertions are enabled, so with assertions off a null
        // argument surfaces later, inside get().
        assert module != null;
        this.module = module;
        assert apiPersistenceManagerProvider != null;
        this.apiPersistenceManagerProvider = apiPersistenceManagerProvider;
    }

    /**
     * Each call returns a new client, and because each client comes from its own fresh builder it
     * also has its own connection pool.
     */
    @Override
    public OkHttpClient get() {
        // A null module result becomes a NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.provideFileOkHttpClient(apiPersistenceManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OkHttpClient> create(OkHttpClientModule module, Provider<ApiPersistenceManager> apiPersistenceManagerProvider) {
        return new OkHttpClientModule_ProvideFileOkHttpClientFactory(module, apiPersistenceManagerProvider);
    }
}
