/*
 * Sets the package-private api and gson fields of an AccountDao, taking a fresh value from each
 * provider on every call.
 */
package com.belrolio.logistics.dao;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.google.gson.Gson;
import com.belrolio.logistics.api.serviceinterface.AccountApiService;

public final class AccountDao_MembersInjector implements MembersInjector<AccountDao> {
    private final Provider<AccountApiService> apiServiceProvider;
    private final Provider<Gson> gsonProvider;

    public AccountDao_MembersInjector(Provider<AccountApiService> apiServiceProvider, Provider<Gson> gsonProvider) {  
        // These assertions run only when the JVM has assertions enabled; otherwise null providers
        // are accepted.
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    public static MembersInjector<AccountDao> create(Provider<AccountApiService> apiServiceProvider, Provider<Gson> gsonProvider) {  
        return new AccountDao_MembersInjector(apiServiceProvider, gsonProvider);
    }

    @Override
    public void injectMembers(AccountDao instance) {  
        if (instance == null) {
            // A null target fails at once with NullPointerException, before either provider is
            // asked.
            throw new NullPointerException("Cannot inject members into a null reference");
        } 
        instance.api = apiServiceProvider.get();
        instance.gson = gsonProvider.get();
    }
}
