/*
 * Keeps trucks in the "trucks" table and tracks the current and previous truck as ids in long
 * preferences, where 0 means none. The lazily created singleton injects its TruckApiService in the
 * constructor, and download fetches one page, returning null on failure. setCurrentTruck attaches
 * the current device and rewrites the truck's row before storing its id, so getCurrentTruck reads
 * back the updated truck.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;
import android.util.Log;

import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.api.serviceinterface.TruckApiService;
import com.belrolio.logistics.model.Device;
import com.belrolio.logistics.model.Model;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.DeviceUtils;
import com.belrolio.logistics.operations.ErrorReporter;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Response;

public class TruckRepository extends ModelTable<Truck> {

    public static final String TAG = TruckRepository.class.getSimpleName();
    @Inject
    TruckApiService api;

    private TruckRepository() {
        super("trucks", DatabaseSchema.Trucks.CREATE_TABLE_SQL, DatabaseSchema.Trucks.TruckColumns.ID.getColumnName(), DatabaseSchema.Trucks.TruckColumns.getAllColumnNames());
        Injector.getApiComponent().inject(this);
    }

    private static TruckRepository instance;

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance and injection runs
     * once.
     */
    public static synchronized TruckRepository getInstance() {
        if (instance == null) {
            instance = new TruckRepository();
        }
        return instance;
    }
    @Override
    public Truck fromCursor(Cursor c) {
        return toTruck(c);
    }

    public Truck getCurrentTruck() {
        long truckId = getLongPref("current_truck");
        // Gives null both for the 0 stored when no truck is set and for an id with no matching
        // row.
        return truckId != 0 ? getOrDefault(truckId, null) : null;
    }

    public void setCurrentTruck(Truck truck) {
        Device currentDevice = DeviceUtils.getCurrentDevice();
        // The device is attached only when both the device and the truck are present.
        if (currentDevice != null && truck != null) {
            truck.setCurrentDevice(currentDevice);
        }
        if (truck == null) {
            // Passing null clears the current truck by storing 0.
            setLongPref("current_truck", 0);
        } else {
            // delete() replaces the truck's row: a truck not marked deleted is inserted again, now
            // with the current device, before its id is stored as current.
            delete(truck);
            setLongPref("current_truck", truck.getId());
        }
    }

    public Truck getPreviousTruck() {
        long truckId = getLongPref("previous_truck");
        return truckId != 0 ? getOrDefault(truckId, null) : null;
    }

    public void setPreviousTruck(Truck truck) {
        if (truck == null) {
            setLongPref("previous_truck", 0);
        } else {
            // Only the id is kept; getPreviousTruck reads the truck back from the table.
            setLongPref("previous_truck", truck.getId());
        }
    }

    @Override
    public List<Truck> download(int offset, long lastUpdated, int limit) {
        List<Truck> trucks = null;
        try {
            // The service takes offset, limit and lastUpdated in that order.
            Response<List<Truck>> response = api.getTrucks(offset, limit, lastUpdated).execute();
            if (response.isSuccessful()) {
                trucks = response.body();
            } else {
                ErrorReporter.reportErrorBody(TAG, response);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error downloading Trucks.", e);
            com.crashlytics.android.Crashlytics.log("Error downloading Trucks.");
            com.crashlytics.android.Crashlytics.logException(e);
        }
        // Null after an unsuccessful response or a network error.
        return trucks;
    }

    public Truck toTruck(Cursor c) {
        return new Truck(c);
    }
}
