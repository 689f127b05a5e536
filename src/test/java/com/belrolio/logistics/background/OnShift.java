package com.belrolio.logistics.background;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.provider.Settings;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.dao.LogRepository;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.log.TruckLog;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.ShiftActions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test support for the background jobs: a shift as the start-shift screen starts it, services as Android runs them. */
final class OnShift {

    private OnShift() {
    }

    /**
     * Authorizes, downloads the reference data and sites (RequiredDataService, LoadSitesService)
     * and starts a shift at site 1 with this seed truck, as the start-shift screen does; returns the
     * intent of the map.
     */
    static Intent start(long truckId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent map = AppTest.authorize();
        Robolectric.buildService(RequiredDataService.class).create().get().onHandleIntent(new Intent());
        Robolectric.buildService(LoadSitesService.class).create().get().onHandleIntent(new Intent());
        Location location = AppTest.location(31.9686, -99.9018);
        Truck truck = null;
        for (Truck t : TruckRepository.getInstance().getAll((SQLiteDatabase) null)) if (t.getId() == truckId) truck = t;
        ShiftActions.startShift(truck, SiteRepository.getInstance().findSiteContaining(location), "Dale Driver", location);
        return map;
    }

    /** The next start of this service that the app asked for, or null. */
    static Intent started(Class<?> service) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }

    /** Runs the app's (first recorded) start of this service, as the system would. */
    static <T extends android.app.Service> T run(Class<T> type) {
        Intent intent = started(type);
        if (intent == null) throw new AssertionError(type.getSimpleName() + " was not started");
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    static Notification notification(int id) {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The labels of the truck logs kept on the phone, oldest first. */
    static List<String> logs() {
        List<String> labels = new ArrayList<>();
        for (TruckLog log : LogRepository.getInstance().getAll((SQLiteDatabase) null)) labels.add(log.getLabel());
        return labels;
    }
}
