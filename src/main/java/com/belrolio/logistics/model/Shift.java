/*
 * Stores one completed driver shift for a truck: its start and end sites and times, idle time and
 * distance, kept by TruckTimeline, plus the time the truck ran empty. A Shift is either made from
 * a truck, two sites and the measured values, or read back from a Shifts cursor. getContentValues
 * writes the same columns that the cursor constructor reads, so a saved shift reloads with its id
 * and creation time. save hands the shift to ShiftDao.
 */
package com.belrolio.logistics.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.base.MoreObjects;
import com.belrolio.logistics.dao.DatabaseSchema.Shifts;
import com.belrolio.logistics.dao.ShiftDao;

public final class Shift extends TruckTimeline {

    private final long emptyDuration;

    /**
     * Convenience constructor to build a shift from a {@link Cursor}
     * 
     * @param cursor
     */
    public Shift(Cursor cursor) {
      // Arguments follow the TruckTimeline constructor order and end with the stored id and
      // creation time, so the reloaded shift keeps the identity of its row. Each column is found
      // by name, and a missing one makes getColumnIndexOrThrow throw.
      super(cursor.getString(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.DEVICE_ID.getColumnName())),
              cursor.getString(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.DRIVER_NAME.getColumnName())),
              cursor.getLong(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.START_TIMESTAMP.getColumnName())),
              cursor.getLong(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.END_TIMESTAMP.getColumnName())),
              cursor.getLong(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.IDLE_DURATION.getColumnName())),
              cursor.getDouble(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.DISTANCE.getColumnName())),
              cursor.getLong(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.START_SITE_ID.getColumnName())),
              cursor.getLong(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.END_SITE_ID.getColumnName())),
              cursor.getLong(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.HAULER_ID.getColumnName())),
              cursor.getLong(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.OPERATOR_ID.getColumnName())),
              cursor.getLong(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.TRUCK_ID.getColumnName())),
              cursor.getLong(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.ID.getColumnName())),
              cursor.getLong(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.CREATED.getColumnName())));
      this.emptyDuration = cursor.getLong(cursor.getColumnIndexOrThrow(Shifts.ShiftColumns.EMPTY_DURATION
              .getColumnName()));

    }
    /**
     * Only the device id, truck id and site ids are kept from the objects passed in, so the truck
     * and both sites must be non-null. No id or creation time is passed to TruckTimeline here.
     */
    public Shift(Truck truck, Site startSite, Site endSite, long startDate, long endDate, long idleDuration,
            double distance, String driverName, long emptyDuration, long haulerId, long operatorId) {
        super(truck.getDeviceId(), driverName, startDate, endDate, idleDuration, distance, startSite.getId(),
                endSite.getId(), haulerId, operatorId, truck.getId());
        this.emptyDuration = emptyDuration;

    }
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Each key matches a column the cursor constructor reads, so adding a field means changing
        // both places.
        values.put(Shifts.ShiftColumns.ID.getColumnName(), getId());
        values.put(Shifts.ShiftColumns.CREATED.getColumnName(), getCreationDate().getTime());
        values.put(Shifts.ShiftColumns.DEVICE_ID.getColumnName(), getDeviceId());
        values.put(Shifts.ShiftColumns.DRIVER_NAME.getColumnName(), getDriverName());
        values.put(Shifts.ShiftColumns.TRUCK_ID.getColumnName(), getTruckId());
        values.put(Shifts.ShiftColumns.HAULER_ID.getColumnName(), getHaulerId());
        values.put(Shifts.ShiftColumns.OPERATOR_ID.getColumnName(), getOperatorId());
        values.put(Shifts.ShiftColumns.START_TIMESTAMP.getColumnName(), getStartTimestamp());
        values.put(Shifts.ShiftColumns.END_TIMESTAMP.getColumnName(), getEndTimestamp());
        values.put(Shifts.ShiftColumns.IDLE_DURATION.getColumnName(), getIdleDuration());
        values.put(Shifts.ShiftColumns.DISTANCE.getColumnName(), getDistance());
        values.put(Shifts.ShiftColumns.START_SITE_ID.getColumnName(), getStartSiteId());
        values.put(Shifts.ShiftColumns.END_SITE_ID.getColumnName(), getEndSiteId());
        // Written under EMPTY_DURATION, the same column the cursor constructor reads back into
        // emptyDuration.
        values.put(Shifts.ShiftColumns.EMPTY_DURATION.getColumnName(), getEmptyRunDuration());

        return values;
    }

    /**
     * Returns the stored value unchanged, in whatever unit the caller or the row supplied.
     */
    public long getEmptyRunDuration() {
        return emptyDuration;
    }

    @Override
    public void save() {
        // Persists through ShiftDao after getInstance() is called on it.
        ShiftDao.getInstance().save(this);
    }

    @Override
    public String toString() {
        // Includes the id, labelled UID, and the empty run duration, but not the driver, hauler or
        // operator.
        return MoreObjects.toStringHelper(this)
                .add("truckId", getTruckId())
                .add("startSiteId", getStartSiteId())
                .add("starDate", getStartDate())
                .add("endSiteId", getEndSiteId())
                .add("endDate", getEndDate())
                .add("distance", getDistance())
                .add("emptyRunDuration", getEmptyRunDuration())
                .add("UID", getId())
                .toString();
    }
}
