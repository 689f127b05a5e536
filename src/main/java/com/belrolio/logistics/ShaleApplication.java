/*
 * Sets up process-wide state at startup and exposes it through a static instance. It records
 * itself, fetches network time once, schedules background jobs when a device is registered, starts
 * crash reporting, watches outgoing SMS and prepares the database helper. Other code reaches the
 * shared SQLiteDatabase through getInstance().getDatabase(), which opens it lazily and reopens it
 * once it is closed. hasData combines two in-memory stores with row counts across five tables, so
 * callers can tell whether anything is still held locally.
 */
package com.belrolio.logistics;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.stetho.Stetho;
import com.google.firebase.crash.FirebaseCrash;
import com.belrolio.logistics.background.ServiceSchedule;
import com.belrolio.logistics.dao.DatabaseHelper;
import com.belrolio.logistics.location.JobCompletionStore;
import com.belrolio.logistics.log.DrivingTruckLog;
import com.belrolio.logistics.model.Device;
import com.belrolio.logistics.operations.DeviceUtils;
import com.belrolio.logistics.operations.ImageDetailStore;
import com.belrolio.logistics.operations.PrefsStore;
import com.belrolio.logistics.ui.activity.CompanySelectionActivity;
import com.belrolio.logistics.ui.util.Clock;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class ShaleApplication extends Application {

    /**
     * Assigned in onCreate and null until then, so getInstance() returns null if it is called
     * earlier.
     */
    private static ShaleApplication instance;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public static ShaleApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because MultiDex needs the base context to locate the
        // app's extra dex files.
        MultiDex.install(this);
    }

    public static Configuration getLocalizedConfiguration(Context context) {
        // The language defaults to "en" when none has been stored.
        SharedPreferences thesePrefs = context.getSharedPreferences("theseprefs", Context.MODE_PRIVATE);
        String lang = thesePrefs.getString("currlang", "en");
        Locale locale = new Locale(lang);
        // Side effect: this changes the JVM default locale for the whole process, not only the
        // returned Configuration.
        Locale.setDefault(locale);
        // The fresh Configuration carries only the locale, and every other field keeps its
        // default.
        Configuration config = new Configuration();
        config.locale = locale;
        return config;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that getDatabase(), which goes through getInstance(), works
        // for the steps below and for later callers.
        instance = this;

        // Sync the NTP time if it has never been fetched.
        if (PrefsStore.getLongPref("NTP_TIME", 0) == 0) {
            Clock.syncNtpTime(this);
        }

        // Schedule background jobs only if there is a device and the stored version is at least 1830.
        if (hasDevice() && PrefsStore.getIntPref("VERSION_UPDATED", 0) >= 1830) {
            ServiceSchedule.scheduleAll(this);
        }

        initDebugTools();
        registerSmsObserver();
        initDbHelper();
    }

    private void initDebugTools() {
        if (BuildConfig.DEBUG) {
            // In debug builds Stetho exposes the app to inspection tools. Crashlytics is built
            // with disabled(BuildConfig.DEBUG), which is true in this branch, so no crash reports
            // are sent.
            Stetho.initialize(
                    Stetho.newInitializerBuilder(this)
                            .enableDumpapp(
                                    Stetho.defaultDumperPluginsProvider(this))
                            .enableWebKitInspector(
                                    Stetho.defaultInspectorModulesProvider(this))
                            .build());
            CrashlyticsCore crashConfig = new CrashlyticsCore.Builder()
                    .disabled(BuildConfig.DEBUG)
                    .build();
            Fabric.with(this, new Crashlytics.Builder().core(crashConfig).build());
        }
        else {
            // Release builds turn on crash reporting and attach the Android ID as the user
            // identifier on every report.
            Fabric.with(this, new Crashlytics());
            Crashlytics.setUserIdentifier(DeviceUtils.getAndroidId(this));
        }
    }

    private void registerSmsObserver() {
        // Log a message-sent event whenever the outgoing SMS box changes.
        ContentResolver contentResolver = getContentResolver();
        Uri uri = Uri.parse("content://sms/out");
        boolean notifyDescendants = true;
        contentResolver.registerContentObserver(
                uri, notifyDescendants, new SmsObserver(new Handler()));
    }

    public void initDbHelper() {
        // Replaces any existing helper unconditionally, unlike getDbHelper, which only creates one
        // when none exists.
        this.dbHelper = new DatabaseHelper(this);
    }

    public DatabaseHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this);
        }
        return dbHelper;
    }

    public synchronized SQLiteDatabase getDatabase() {
        // Synchronized so that two threads cannot open separate handles at once. A handle that was
        // closed, for example after setDatabase or an outside close, is replaced by a new writable
        // one.
        if (database == null || !database.isOpen()) {
            database = getInstance().getDbHelper().getWritableDatabase();
        }
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public boolean isCompanySelected() {
        return CompanySelectionActivity.isCompanySelected(getBaseContext());
    }

    public boolean hasDevice() {
        // Device.NO_DEVICE is the sentinel for no registered device. Because equals is called on
        // the current device, that device must be non-null.
        return !DeviceUtils.getCurrentDevice().equals(Device.NO_DEVICE);
    }

    public float getScreenDensity() {
        return getResources().getDisplayMetrics().density;
    }

    public boolean hasData() {
        // First check if there are jobs pending in our jobCompletionStore or Images
        if (JobCompletionStore.load().size() > 0
                || ImageDetailStore.getImageDetails() != null && ImageDetailStore.getImageDetails().size() > 0) {
            return true;
        }

        // Next check if there is any data for non model entities like trucklogs and waypoints
        boolean hasData = false;
        // Each inner select yields one count. The summed total is above zero exactly when at least
        // one of the five tables has a row.
        String countLogSql = "select sum(count) from ( "
                + "select count(*) as count from  " + "logs"
                + " union select count(*) as count from  " + "waypoints"
                + " union select count(*) as count from  " + "shifts"
                + " union select count(*) as count from  " + "routes"
                + " union select count(*) as count from  " + "site_visits"
                + " ) ";

        Cursor dbCursor = getDatabase().rawQuery(countLogSql, null);
        try {
            dbCursor.moveToFirst();
            // On any error hasData stays false, so a failed query reads as no local data.
            hasData = dbCursor.getInt(0) > 0;
        } catch (Exception e) {
            Crashlytics.logException(e);
            FirebaseCrash.report(e);
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }

        }
        return hasData;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // When there is no active network this returns false rather than throwing.
        return  (activeNetwork != null && activeNetwork.isConnected());
    }

    static class SmsObserver extends ContentObserver {

        private SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Every notification, including those with selfChange true, records one SEND_MESSAGE
            // log. The content of the change is never read.
            DrivingTruckLog.createLog(DrivingTruckLog.LogType.SEND_MESSAGE);
        }
    }
}
