/*
 * A Dagger field injector that sets a Truck's gson field to the value from a Gson provider.
 * injectMembers rejects a null Truck with a NullPointerException, while the static injectGson sets
 * the field with no such check.
 */
package com.belrolio.logistics.model;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.google.gson.Gson;

public final class Truck_MembersInjector implements MembersInjector<Truck> {
    private final Provider<Gson> gsonProvider;

    public Truck_MembersInjector(Provider<Gson> gsonProvider) {
        // This check runs only when JVM assertions are enabled; otherwise a null provider fails
        // later, at get().
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    public static MembersInjector<Truck> create(Provider<Gson> gsonProvider) {
        return new Truck_MembersInjector(gsonProvider);
    }

    @Override
    public void injectMembers(Truck instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.gson = gsonProvider.get();
        }
    }

    public static void injectGson(Truck instance, Provider<Gson> gsonProvider) {
        instance.gson = gsonProvider.get();
    }
}
