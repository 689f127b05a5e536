/*
 * Supplies the web client by calling provideWebOkHttpClient, which attaches the user-token
 * headers.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.persistence.ApiPersistenceManager;

import okhttp3.OkHttpClient;

public final class OkHttpClientModule_ProvideWebOkHttpClientFactory implements Factory<OkHttpClient> {
    private final OkHttpClientModule module;
    private final Provider<ApiPersistenceManager> apiPersistenceManagerProvider;

    public OkHttpClientModule_ProvideWebOkHttpClientFactory(OkHttpClientModule module, Provider<ApiPersistenceManager> apiPersistenceManagerProvider) {
        // Asserts take effect only when assertions are enabled; create calls this constructor with
        // the same arguments.
        assert module != null;
        this.module = module;
        assert apiPersistenceManagerProvider != null;
        this.apiPersistenceManagerProvider = apiPersistenceManagerProvider;
    }

    /**
     * Every get() builds a new client, and its interceptor reads the email, user token and account
     * code afresh on each request, not when the client is built.
     */
    @Override
    public OkHttpClient get() {
        // A null result is turned into a NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.provideWebOkHttpClient(apiPersistenceManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OkHttpClient> create(OkHttpClientModule module, Provider<ApiPersistenceManager> apiPersistenceManagerProvider) {
        return new OkHttpClientModule_ProvideWebOkHttpClientFactory(module, apiPersistenceManagerProvider);
    }
}
