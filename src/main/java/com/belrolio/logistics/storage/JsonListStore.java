/*
 * Persists lists of model objects as JSON strings in the default SharedPreferences, one enum
 * constant per list, with the constant's fileName as the preference key and its listType guiding
 * Gson. Each constant caches its list in memory: loadList parses once and hands out copies,
 * saveList replaces the cache and writes the JSON, and first returns the head or null. restoreAll
 * reads the stores back into a given database, inserting each list through its DAO and restoring
 * the current hauler, operator and trucks and the previous site.
 */
package com.belrolio.logistics.storage;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.FluidTypeTable;
import com.belrolio.logistics.dao.LogRepository;
import com.belrolio.logistics.dao.MessageDao;
import com.belrolio.logistics.dao.RouteDao;
import com.belrolio.logistics.dao.ShiftDao;
import com.belrolio.logistics.dao.SiteActionDao;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.SiteTypeRepository;
import com.belrolio.logistics.dao.SiteVisitRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.dao.TruckTypeRepository;
import com.belrolio.logistics.location.LocationJsonAdapters;
import com.belrolio.logistics.log.TruckLog;
import com.belrolio.logistics.model.Account;
import com.belrolio.logistics.model.FluidType;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.Message;
import com.belrolio.logistics.model.Route;
import com.belrolio.logistics.model.Shift;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.model.SiteAction;
import com.belrolio.logistics.model.SiteType;
import com.belrolio.logistics.model.SiteVisit;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.model.TruckType;
import com.belrolio.logistics.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores lists of model objects as JSON encoded lists in the device's default shared preferences.
 */
public enum JsonListStore
{
    Routes("routes.json", new TypeToken<List<Route>>() {
    }.getType()),
    Shifts("shifts.json", new TypeToken<List<Shift>>() {
    }.getType()),
    SiteTypes("site_types.json", new TypeToken<List<SiteType>>() {
    }.getType()),
    SiteActions("site_actions.json", new TypeToken<List<SiteAction>>() {
    }.getType()),
    Trucks("trucks.json", new TypeToken<List<Truck>>() {
    }.getType()),
    Accounts("accounts.json", new TypeToken<List<Account>>() {
    }.getType()),
    HaulerAccount("hauler_account.json", new TypeToken<List<Account>>() {}.getType()),
    /**
     * Unlike the others, restoreAll reads this key's raw value and parses it as a single Account
     * instead of going through loadList.
     */
    OPERATOR_ACCOUNT("opaccount", new TypeToken<List<Account>>() {}.getType()),
    Logs("logs.json", new TypeToken<List<TruckLog>>() {
    }.getType()),
    Users("users.json", new TypeToken<List<User>>() {
    }.getType()),
    Jobs("jobs.json", new TypeToken<List<Job>>() {}.getType()),
    FluidTypes("fluid_types.json", new TypeToken<List<FluidType>>() {}.getType()),
    TruckTypes("truck_types.json", new TypeToken<List<TruckType>>() {}.getType()),
    CurrentTruck("current_truck.json", new TypeToken<List<Truck>>() {}.getType()),
    LastTruck("last_truck.json", new TypeToken<List<Truck>>() {}.getType()),
    LastSite("last_site.json", new TypeToken<List<Site>>() {}.getType()),
    Messages("messages.json", new TypeToken<List<Message>>() {}.getType()),
    SiteVisits("site_visits.json", new TypeToken<List<SiteVisit>>() {}.getType()),
    OfflineJobs("offline_jobs.json", new TypeToken<List<Job>>(){}.getType());

    /**
     * Used as the SharedPreferences key, not as a file path.
     */
    private final String fileName;
    private final String timeKey;
    private final Type listType;
    /**
     * Null until the first load or save; enum constants are single instances, so this cache lives
     * for the process and is shared by all callers of the constant.
     */
    private List cachedList;

    private JsonListStore(String fileName, Type type)
    {
        this.fileName = fileName;
        this.timeKey = "time_" + fileName;
        this.listType = type;
        cachedList = null;
    }

    private static Gson gsonInstance = null;

    /**
     * Built once on first use and then shared; the two registrations give Location a custom
     * deserializer and serializer from LocationJsonAdapters.
     */
    private static Gson createGson() {
        if (gsonInstance == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Location.class, new LocationJsonAdapters.LocationDeserializer());
            gsonBuilder.registerTypeAdapter(Location.class, new LocationJsonAdapters.LocationSerializer());
            gsonInstance = gsonBuilder.create();
        }

        return gsonInstance;
    }

    /**
     * The given database is set on the application and passed to each insertAll; each list comes
     * through loadList, so a store with no saved value inserts an empty list.
     */
    public static void restoreAll(SQLiteDatabase database)
    {
        Preconditions.checkNotNull(database);

        final ShaleApplication application = ShaleApplication.getInstance();
        application.setDatabase(database);

        // A stored hauler is restored as current; an empty store falls back to
        // Account.NO_ACCOUNT_HAULER.
        final Account haulerAccount = JsonListStore.HaulerAccount.first();
        if (haulerAccount != null) {
            AccountDao.getInstance().setCurrentHauler(haulerAccount);
        } else {
            AccountDao.getInstance().setCurrentHauler(Account.NO_ACCOUNT_HAULER);
        }

        final List<Account> operators = JsonListStore.Accounts.loadList();
        AccountDao.getInstance().insertAll(database, operators);

        final Gson gson = createGson();
        // A missing key yields the empty default, which Gson parses to null, so the operator falls
        // back to Account.NO_ACCOUNT_OPERATOR.
        final String accountJson = PreferenceManager.getDefaultSharedPreferences(ShaleApplication.getInstance()).
                getString(OPERATOR_ACCOUNT.fileName,"");
        Account opAccount = gson.fromJson(accountJson, Account.class);
        if (opAccount == null) opAccount = Account.NO_ACCOUNT_OPERATOR;

        AccountDao.getInstance().setCurrentOperator(opAccount);

        FluidTypeTable.getInstance().insertAll(database, JsonListStore.FluidTypes.loadList());
        LogRepository.getInstance().insertAll(database, JsonListStore.Logs.loadList());
        MessageDao.getInstance().insertAll(database, JsonListStore.Messages.loadList());
        RouteDao.getInstance().insertAll(database, JsonListStore.Routes.loadList());
        ShiftDao.getInstance().insertAll(database, JsonListStore.Shifts.loadList());
        SiteActionDao.getInstance().insertAll(database, JsonListStore.SiteActions.loadList());
        SiteTypeRepository.getInstance().insertAll(database, JsonListStore.SiteTypes.loadList());

        SiteVisitRepository.getInstance().insertAll(database, JsonListStore.SiteVisits.loadList());
        TruckRepository.getInstance().insertAll(database, JsonListStore.Trucks.loadList());
        // first returns null for an empty store, so the current and previous trucks may be set to
        // null, unlike the previous site below, which is only set when one is stored.
        final Truck lastTruck = JsonListStore.LastTruck.first();
        final Truck currentTruck = CurrentTruck.first();

        TruckRepository.getInstance().setCurrentTruck(currentTruck);
        TruckRepository.getInstance().setPreviousTruck(lastTruck);

        TruckTypeRepository.getInstance().insertAll(database, JsonListStore.TruckTypes.loadList());

        final Site lastSite = JsonListStore.LastSite.first();
        if (lastSite != null) {
            SiteRepository.getInstance().setPreviousSite(lastSite);
        }
    }

    public Type getListType()
    {
        return listType;
    }

    /**
     * Example: the first call on a stored two-element JSON array parses it, caches the result and
     * returns a new two-element copy; later calls copy the cache without reading preferences, so
     * editing a returned list does not change the store.
     */
    public <E> List<E> loadList()
    {
        List<E> result;

        if (cachedList != null) {
            result = new ArrayList(cachedList);
        } else {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ShaleApplication.getInstance());
            List<E> list = new ArrayList<>();
            // Without a saved value the empty list is cached too, so later loads skip the
            // preferences lookup.
            if (prefs.contains(fileName)) {
                final String jsonObject = prefs.getString(fileName, "[]");
                final Gson gson = JsonListStore.createGson();
                list = gson.fromJson(jsonObject, getListType());
            }
            cachedList = list;

            result = new ArrayList<>(cachedList);
        }

        return result;
    }

    public <E> void saveList(List<E> list)
    {
        // The cache gets its own copy, so later changes to the caller's list are not seen by
        // loadList.
        cachedList = new ArrayList<>(list);

        Preconditions.checkNotNull(list);
        final Gson gson = createGson();
        final String listJson = gson.toJson(list);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ShaleApplication.getInstance());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(fileName, listJson);
        // apply writes to disk asynchronously; loads see the new contents at once because the
        // cache was replaced first.
        edit.apply();
    }

    /**
     * Returns element 0 of a fresh load, or null when the list is empty.
     */
    public <E> E first()
    {
        final List<E> list = loadList();
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }
}
