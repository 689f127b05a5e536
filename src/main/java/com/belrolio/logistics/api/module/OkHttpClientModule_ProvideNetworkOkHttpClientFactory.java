/*
 * Supplies the network client; unlike the other client factories, it needs no persistence manager
 * because provideNetworkOkHttpClient takes no arguments.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class OkHttpClientModule_ProvideNetworkOkHttpClientFactory implements Factory<OkHttpClient> {
    private final OkHttpClientModule module;

    public OkHttpClientModule_ProvideNetworkOkHttpClientFactory(OkHttpClientModule module) {
        assert module != null;
        this.module = module;
    }

    /**
     * Builds a new client on every call, since nothing here memoizes the result.
     */
    @Override
    public OkHttpClient get() {
        return Preconditions.checkNotNull(module.provideNetworkOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OkHttpClient> create(OkHttpClientModule module) {
        return new OkHttpClientModule_ProvideNetworkOkHttpClientFactory(module);
    }
}
