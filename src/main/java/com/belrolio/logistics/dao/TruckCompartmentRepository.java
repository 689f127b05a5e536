/*
 * Keeps truck compartments in the "truck_compartments" table and reads them back per truck. The
 * lazily created singleton injects its API service in the constructor. download uses that service
 * to fetch one page and returns null on failure. getForTruck queries rows by truck id and turns
 * each row into a TruckCompartment through toTruckCompartment, the same conversion that fromCursor
 * uses.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;
import android.util.Log;

import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.api.serviceinterface.TruckCompartmentApiService;
import com.belrolio.logistics.model.Model;
import com.belrolio.logistics.model.TruckCompartment;
import com.belrolio.logistics.operations.ErrorReporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Response;

public class TruckCompartmentRepository extends ModelTable<TruckCompartment> {

    private static final String TAG = TruckCompartmentRepository.class.getSimpleName();
    /**
     * Set by Injector during the private constructor, and null until that call returns.
     */
    @Inject
    TruckCompartmentApiService api;

    private TruckCompartmentRepository() {
        super("truck_compartments", DatabaseSchema.TruckCompartments.CREATE_TABLE_SQL,
                DatabaseSchema.TruckCompartments.TruckCompartmentColumns.ID.getColumnName(), DatabaseSchema.TruckCompartments.TruckCompartmentColumns.getAllColumnNames());
        // Must follow super(...) so the table is set up before the API field is filled.
        Injector.getApiComponent().inject(this);

    }

    private static TruckCompartmentRepository instance;

    /**
     * Lazy singleton, synchronized, so concurrent first calls share one instance.
     */
    public static synchronized TruckCompartmentRepository getInstance() {
        if (instance == null) {
            instance = new TruckCompartmentRepository();
        }
        return instance;
    }

    public TruckCompartment fromCursor(Cursor c) {
        return toTruckCompartment(c);
    }

    public TruckCompartment toTruckCompartment(Cursor c) {
        return new TruckCompartment(c);
    }

    @Override
    public List<TruckCompartment> download(int offset, long lastUpdated, int limit) {
        // Stays null on an unsuccessful response or a network error.
        List<TruckCompartment> compartments = null;

        try {
            // This service takes lastUpdated first, then offset and limit, unlike the order of
            // download's own parameters.
            Response<List<TruckCompartment>> compartmentResponse = api.getTruckCompartments(lastUpdated, offset, limit).execute();
            if (compartmentResponse.isSuccessful()) {
                compartments = compartmentResponse.body();
            } else {
                ErrorReporter.reportErrorBody(TAG, compartmentResponse);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error downloading Truck Compartments.", e);
            com.crashlytics.android.Crashlytics.log("Error downloading Truck Compartments.");
            com.crashlytics.android.Crashlytics.logException(e);
        }
        return compartments;
    }



    /**
     * Returns an empty list when the truck has no compartments.
     */
    public List<TruckCompartment> getForTruck(long truckId) {
        List<TruckCompartment> compartments = new ArrayList<>();
        Cursor c = null;
        String query = "select * from " + tableName + " where " + DatabaseSchema.TruckCompartments.TruckCompartmentColumns.TRUCK_ID.getColumnName() + " = " + truckId;
        // Runs before the try, so an exception from rawQuery reaches the caller instead of being
        // reported.
        c = ShaleApplication.getInstance().getDatabase().rawQuery(query, null);
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                compartments.add(toTruckCompartment(c));
                c.moveToNext();
            }

            return compartments;
        } catch (Exception e) {
            // Errors while reading rows are reported to Crashlytics, and the compartments read so
            // far are returned.
            com.crashlytics.android.Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return compartments;
    }
}
