/*
 * Each constant names one preference key that holds a JSON array of a single model type, read and
 * written through the default SharedPreferences with the injected Gson. getList loads the array
 * once into an in-memory cache and then hands out copies, so callers may change the returned list
 * freely. saveAll replaces the cache and writes the whole array back. add, set, clear and first
 * are built on these two, and clearAll empties every constant.
 */
package com.belrolio.logistics.location;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.model.Device;
import com.belrolio.logistics.model.RouteBuilder;
import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.model.SiteVisit;
import com.belrolio.logistics.model.TruckCompartmentContents;
import com.belrolio.logistics.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum PersistedList {

    User("current_user.json", new TypeToken<List<User>>(){}.getType()),
    CurrentRouteBuilder("route_builder.json", new TypeToken<List<RouteBuilder>>(){}.getType()),
    CurrentShiftBuilder("shift_builder.json", new TypeToken<List<ShiftBuilder>>(){}.getType()),
    Device("current_device.json", new TypeToken<List<Device>>(){}.getType()),
    CurrentSiteVisit("current_site_visit.json", new TypeToken<List<SiteVisit>>(){}.getType()),
    TRUCK_COMPARTMENTS_CONTENTS("truck_compartment_contents.json",
            new TypeToken<List<TruckCompartmentContents>>(){}.getType());

    /**
     * Package-visible and not final so that PersistedListMembersInjector can assign it; the
     * injector call in the constructor fills it in.
     */
    Gson gson;

    private final String fileName;
    private final Type type;
    /**
     * Null until the first getList or saveAll. After that it holds the last list read or written
     * and is only handed out as a copy.
     */
    private List cache;

    PersistedList(String fileName, Type type) {

        // Injection runs from the enum constructor, that is, when the constants are first created,
        // and every later read and write depends on the gson it sets.
        Injector.getApiComponent().inject(this);

        this.fileName = fileName;
        this.type = type;
        cache = null;
    }

    public Type getType() {
        return type;
    }
    
    public <E> List<E> getList() {

        List<E> list;

        if (cache != null) {
            list = new ArrayList<>(cache);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ShaleApplication.getInstance());
            list = new ArrayList<>();
            // A missing key yields an empty list. That empty list is cached too, so the preference
            // is not read again on later calls.
            if (prefs.contains(fileName)) {
                String json = prefs.getString(fileName, "[]");
                list = gson.fromJson(json, getType());
            }

            cache = list;
            // Returns a copy so that caller edits never reach the cache.
            list = new ArrayList<>(cache);
        }

        return list;
    }

    /**
     * Appends to the copy returned by getList and writes the whole array back through saveAll.
     */
    public <E> void add(final E item) {
        List<E> list = getList();
        list.add(item);
        saveAll(list);
    }

    public <E> void saveAll(final List<E> items) {
        // The cache changes at once, so getList returns the new contents even before apply has
        // finished writing them.
        cache = new ArrayList<>(items);

        Preconditions.checkNotNull(items);
        String json = gson.toJson(items);
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ShaleApplication.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(fileName, json);
        // apply writes asynchronously and reports no failure to the caller.
        editor.apply();
    }

    public <E> void clear() {
        saveAll(new ArrayList<E>());
    }

    public static void clearAll() {
        for (PersistedList item : PersistedList.values()) {
            item.saveAll(new ArrayList<>());
        }
    }

    public <E> E first() {
        List<E> list = this.getList();
        // An empty list returns null instead of throwing.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Replaces the whole list with this single item; for example, after User.set(u), first()
     * returns u.
     */
    public <E> void set(final E item) {
        Preconditions.checkNotNull(item);
        saveAll(Arrays.asList(item));
    }
}
