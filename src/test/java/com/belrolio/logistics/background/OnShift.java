package com.belrolio.logistics.background;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.provider.Settings;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.LogRepository;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.log.TruckLog;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.ShiftActions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Test support for the background jobs: a shift as the start-shift screen starts it, what the phone keeps. */
final class OnShift {

    private OnShift() {
    }

    /**
     * Authorizes, downloads the reference data and sites (RequiredDataService, LoadSitesService)
     * and starts a shift at site 1 with this seed truck, as the start-shift screen does; returns the
     * intent of the map.
     */
    static Intent start(long truckId) {
        // Set before authorizing, so authorization always sees the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent map = AppTest.authorize();
        // The reference data fills the trucks looked up below and LoadSitesService the sites; both
        // run on this thread, in this order.
        Robolectric.buildService(RequiredDataService.class).create().get().onHandleIntent(new Intent());
        Robolectric.buildService(LoadSitesService.class).create().get().onHandleIntent(new Intent());
        Location location = AppTest.location(31.9686, -99.9018);
        Truck truck = null;
        // If no truck has this id, truck stays null and is passed on as it is.
        for (Truck t : TruckRepository.getInstance().getAll((SQLiteDatabase) null)) if (t.getId() == truckId) truck = t;
        // The fix lies inside site 1, so the shift starts there.
        ShiftActions.startShift(truck, SiteRepository.getInstance().findSiteContaining(location), "Dale Driver", location);
        return map;
    }

    /** The ids of the jobs kept on the phone. */
    static Set<Long> jobIds() {
        Set<Long> ids = new TreeSet<>();
        // TreeSet sorts the ids and drops duplicates.
        for (Job job : JobDao.getInstance().getAll((SQLiteDatabase) null)) ids.add(job.getId());
        return ids;
    }

    /** The labels of the truck logs kept on the phone, oldest first. */
    static List<String> logs() {
        List<String> labels = new ArrayList<>();
        for (TruckLog log : LogRepository.getInstance().getAll((SQLiteDatabase) null)) labels.add(log.getLabel());
        return labels;
    }
}
