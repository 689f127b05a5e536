/*
 * Supplies the login client by calling provideLoginOkHttpClient with a persistence manager from
 * the provider.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.persistence.ApiPersistenceManager;

import okhttp3.OkHttpClient;

public final class OkHttpClientModule_ProvideLoginOkHttpClientFactory implements Factory<OkHttpClient> {
    private final OkHttpClientModule module;
    private final Provider<ApiPersistenceManager> apiPersistenceManagerProvider;

    public OkHttpClientModule_ProvideLoginOkHttpClientFactory(OkHttpClientModule module, Provider<ApiPersistenceManager> apiPersistenceManagerProvider) {
        // Asserts take effect only when assertions are enabled; with assertions off, a null
        // argument is stored and fails at the first get().
        assert module != null;
        this.module = module;
        assert apiPersistenceManagerProvider != null;
        this.apiPersistenceManagerProvider = apiPersistenceManagerProvider;
    }

    /**
     * A persistence manager is still fetched on every call, yet the login client built here adds
     * no header interceptor that reads it.
     */
    @Override
    public OkHttpClient get() {
        // checkNotNull converts a null result into a NullPointerException with the given message.
        return Preconditions.checkNotNull(module.provideLoginOkHttpClient(apiPersistenceManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OkHttpClient> create(OkHttpClientModule module, Provider<ApiPersistenceManager> apiPersistenceManagerProvider) {
        return new OkHttpClientModule_ProvideLoginOkHttpClientFactory(module, apiPersistenceManagerProvider);
    }
}
