/*
 * Represents one stored log entry for a truck: a label, a rendered text body, an optional note, a
 * creation timestamp and a position. These sit on top of the driver, device, truck, hauler and
 * operator data kept by GeneratedModel. New entries are built by the constructors from live
 * values, with the time read from Clock at construction, while the Cursor constructor rebuilds an
 * entry from a database row. getContentValues writes the same columns back, so the two must stay
 * in step with DatabaseSchema.Logs. save() attaches the entry to the running shift when there is
 * one and always hands it to LogRepository.
 */
package com.belrolio.logistics.log;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.google.common.base.MoreObjects;
import com.belrolio.logistics.dao.DatabaseSchema;
import com.belrolio.logistics.dao.LogRepository;
import com.belrolio.logistics.model.GeneratedModel;
import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.operations.ShiftActions;
import com.belrolio.logistics.ui.util.Clock;

import static com.google.common.base.Preconditions.checkNotNull;

public class TruckLog extends GeneratedModel {

    private final String label;
    private final String body;
    private final  double latitude;
    private final double longitude;
    private final long timestamp;
    /**
     * Stays null for entries built with the public constructor, which takes no note.
     */
    private String note;

    public TruckLog(String deviceId, String label, String driverName, String body, Location loc,
                    long haulerId, long operatorId, long truckId) {
        super(driverName, deviceId, truckId, haulerId, operatorId);
        checkNotNull(label);
        checkNotNull(driverName);
        checkNotNull(body);
        // A missing location is replaced by an empty Location whose latitude and longitude read
        // 0.0, so the entry is stored at 0.0, 0.0 instead of failing.
        if (null == loc) {
            loc = new Location("default");
        }
        this.label = label;
        this.body = body;
        timestamp = Clock.now();
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
    }

    /**
     * Same as the public constructor but also stores the note; being protected, only subclasses
     * and code in this package can pass a note, as ActionTruckLog does.
     */
    protected TruckLog(String deviceId, String label, String driverName, String body, Location loc,
                    long haulerId, long operatorId, long truckId, String note) {
        super(driverName, deviceId, truckId, haulerId, operatorId);
        checkNotNull(label);
        checkNotNull(driverName);
        checkNotNull(body);
        if (null == loc) {
            loc = new Location("default");
        }
        this.note = note;
        this.label = label;
        this.body = body;
        timestamp = Clock.now();
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
    }

    /**
     * Rebuilds an entry from the cursor's current row; getColumnIndexOrThrow raises
     * IllegalArgumentException if a column is missing. The row's id and creation time go to
     * GeneratedModel, and the stored timestamp, not Clock, sets timestamp.
     */
    public TruckLog(Cursor cursor) {
        super(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.Logs.LogColumns.DRIVER_NAME.getColumnName())),
                cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.Logs.LogColumns.DEVICE_ID.getColumnName())),
                cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.Logs.LogColumns.TRUCK_ID.getColumnName())),
                cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.Logs.LogColumns.HAULER_ID.getColumnName())),
                cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.Logs.LogColumns.OPERATOR_ID.getColumnName())),
                cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.Logs.LogColumns.ID.getColumnName())),
                cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.Logs.LogColumns.CREATED.getColumnName())));
        this.label = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.Logs.LogColumns.LABEL.getColumnName()));
        this.body = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.Logs.LogColumns.BODY.getColumnName()));
        this.note = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.Logs.LogColumns.NOTE.getColumnName()));
        this.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.Logs.LogColumns.TIMESTAMP.getColumnName()));
        this.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(DatabaseSchema.Logs.LogColumns.LATITUDE.getColumnName()));
        this.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(DatabaseSchema.Logs.LogColumns.LONGITUDE.getColumnName()));
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        // common attributes
        values.put(DatabaseSchema.Logs.LogColumns.ID.getColumnName(), getId());
        values.put(DatabaseSchema.Logs.LogColumns.CREATED.getColumnName(), getCreationDate().getTime());
        values.put(DatabaseSchema.Logs.LogColumns.DEVICE_ID.getColumnName(), getDeviceId());
        values.put(DatabaseSchema.Logs.LogColumns.DRIVER_NAME.getColumnName(), getDriverName());
        values.put(DatabaseSchema.Logs.LogColumns.TRUCK_ID.getColumnName(), getTruckId());
        values.put(DatabaseSchema.Logs.LogColumns.HAULER_ID.getColumnName(), getHaulerId());
        values.put(DatabaseSchema.Logs.LogColumns.OPERATOR_ID.getColumnName(), getOperatorId());

        // custom attributes
        values.put(DatabaseSchema.Logs.LogColumns.LABEL.getColumnName(), getLabel());
        values.put(DatabaseSchema.Logs.LogColumns.BODY.getColumnName(), getBody());
        values.put(DatabaseSchema.Logs.LogColumns.NOTE.getColumnName(), getNote());
        values.put(DatabaseSchema.Logs.LogColumns.TIMESTAMP.getColumnName(), getTimestamp());
        values.put(DatabaseSchema.Logs.LogColumns.LATITUDE.getColumnName(), getLatitude());
        values.put(DatabaseSchema.Logs.LogColumns.LONGITUDE.getColumnName(), getLongitude());
        return values;
    }

    @Override
    public void save() {
        // During a shift the entry is first added to the ShiftBuilder instance and the object
        // returned by addLog is saved; the repository save below runs in either case.
        if (ShiftActions.isOnShift()) {
            ShiftBuilder.getInstance().addLog(this).save();
        }
        LogRepository.getInstance().save(this);
    }

    public String getLabel() {
        return label;
    }

    public String getBody() {
        return body;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNote() {
        return note;
    }

    @Override
    public String toString() {
        // toStringHelper takes the runtime class name, so a subclass prints as, for example,
        // SiteTruckLog{...}; the note, timestamp and coordinates are left out.
        return MoreObjects.toStringHelper(TruckLog.this)
                .add("label", label)
                .add("body", body)
                .add("driverName", getDriverName())
                .add("deviceId", getDeviceId())
                .toString();
    }
}
