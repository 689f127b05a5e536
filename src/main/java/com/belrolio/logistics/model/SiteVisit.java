/*
 * Records a truck's visit to a site, tagged with driver, device, truck, hauler and operator ids.
 * create() builds a new visit, taking the driver and the hauler and operator ids from the given
 * ShiftBuilder. save() stores the visit as the single current visit, and end() sets both
 * timestamps, writes the visit to SiteVisitRepository and clears the current visit.
 * isLongEnoughToSend and isOldEnoughToSend apply five-minute thresholds to finished visits, and
 * canMerge and merge join a visit with a following one at the same site.
 */
package com.belrolio.logistics.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrolio.logistics.dao.DatabaseSchema;
import com.belrolio.logistics.dao.SiteVisitRepository;
import com.belrolio.logistics.location.PersistedList;
import com.belrolio.logistics.ui.util.Clock;

/**
 * A visit of a truck to a site. The creation date is when the visit began; {@code startTimestamp}
 * and {@code endTimestamp} are epoch timestamps (in milliseconds) set when the visit ends.
 */
public final class SiteVisit extends GeneratedModel {

    /**
     * Shared instance with empty driver and device strings and every id and timestamp set to 0.
     */
    public static final SiteVisit NONE = new SiteVisit("", "", 0, 0, 0, 0, 0, 0, 0, 0);

    private final long siteId;
    private long startTimestamp;
    private long endTimestamp;

    /**
     * Both timestamps stay 0 here and are set only by end().
     */
    private SiteVisit(Truck truck, ShiftBuilder shiftBuilder, Site site) {
        super(shiftBuilder.getDriverName(), truck.getDeviceId(), truck.getId(), shiftBuilder.getHaulerId(), shiftBuilder.getOperatorId());
        this.siteId = site.getId();
    }

    public SiteVisit(String driverName, String deviceId, long truckId, long haulerId, long operatorId, long id,
              long creationDateMs, long siteId, long startTimestamp, long endTimestamp) {
        super(driverName, deviceId, truckId, haulerId, operatorId, id, creationDateMs);
        this.siteId = siteId;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }

    /**
     * Reads every field by column name from the cursor's current row, including both timestamps,
     * so a stored finished visit keeps its times.
     */
    public SiteVisit(Cursor cursor) {
        super(cursor.getString(
                cursor.getColumnIndexOrThrow(DatabaseSchema.SiteVisits.SiteVisitColumns.DRIVER_NAME.getColumnName())),
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DatabaseSchema.SiteVisits.SiteVisitColumns.DEVICE_ID.getColumnName())),
                cursor.getLong(
                        cursor.getColumnIndexOrThrow(DatabaseSchema.SiteVisits.SiteVisitColumns.TRUCK_ID.getColumnName())),
                cursor.getLong(
                        cursor.getColumnIndexOrThrow(DatabaseSchema.SiteVisits.SiteVisitColumns.HAULER_ID.getColumnName())),
                cursor.getLong(
                        cursor.getColumnIndexOrThrow(DatabaseSchema.SiteVisits.SiteVisitColumns.OPERATOR_ID.getColumnName())),
                cursor.getLong(
                        cursor.getColumnIndexOrThrow(DatabaseSchema.SiteVisits.SiteVisitColumns.ID.getColumnName())),
                cursor.getLong(
                        cursor.getColumnIndexOrThrow(DatabaseSchema.SiteVisits.SiteVisitColumns.CREATED.getColumnName())));
        this.siteId = cursor.getLong(
                cursor.getColumnIndexOrThrow(DatabaseSchema.SiteVisits.SiteVisitColumns.SITE_ID.getColumnName()));
        this.startTimestamp = cursor.getLong(
                cursor.getColumnIndexOrThrow(DatabaseSchema.SiteVisits.SiteVisitColumns.START_TIMESTAMP.getColumnName()));
        this.endTimestamp = cursor.getLong(
                cursor.getColumnIndexOrThrow(DatabaseSchema.SiteVisits.SiteVisitColumns.END_TIMESTAMP.getColumnName()));
    }

    public static SiteVisit create(Truck truck, ShiftBuilder shiftBuilder, Site site) {
        return new SiteVisit(truck, shiftBuilder, site);
    }

    /**
     * Returns the visit most recently stored by save(), as the first entry of the persisted
     * current-visit list.
     */
    public static SiteVisit getCurrentSiteVisit() {
        return PersistedList.CurrentSiteVisit.first();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseSchema.SiteVisits.SiteVisitColumns.ID.getColumnName(), getId());
        contentValues.put(DatabaseSchema.SiteVisits.SiteVisitColumns.CREATED.getColumnName(),
                getCreationDate().getTime());
        contentValues.put(DatabaseSchema.SiteVisits.SiteVisitColumns.DEVICE_ID.getColumnName(),
                getDeviceId());
        contentValues.put(DatabaseSchema.SiteVisits.SiteVisitColumns.DRIVER_NAME.getColumnName(),
                getDriverName());
        contentValues.put(DatabaseSchema.SiteVisits.SiteVisitColumns.TRUCK_ID.getColumnName(),
                getTruckId());
        contentValues.put(DatabaseSchema.SiteVisits.SiteVisitColumns.HAULER_ID.getColumnName(),
                getHaulerId());
        contentValues.put(DatabaseSchema.SiteVisits.SiteVisitColumns.OPERATOR_ID.getColumnName(),
                getOperatorId());
        contentValues.put(DatabaseSchema.SiteVisits.SiteVisitColumns.SITE_ID.getColumnName(),
                getSiteId());
        contentValues.put(DatabaseSchema.SiteVisits.SiteVisitColumns.START_TIMESTAMP.getColumnName(),
                getStartTimestamp());
        contentValues.put(DatabaseSchema.SiteVisits.SiteVisitColumns.END_TIMESTAMP.getColumnName(),
                getEndTimestamp());
        return contentValues;
    }

    public void end() {
        // The start time is taken from the creation date, so the visit spans from when the object
        // was created until end() is called.
        startTimestamp = getCreationDate().getTime();
        endTimestamp = Clock.now();
        // The finished visit is written to the repository, and the persisted current visit is then
        // cleared, so getCurrentSiteVisit no longer returns it.
        SiteVisitRepository.getInstance().save(this);
        // Clear current site visit
        PersistedList.CurrentSiteVisit.clear();
    }

    public boolean isLongEnoughToSend() {
        // The 300000 ms bound is inclusive: a visit from 0 to 300000 qualifies, and one ending at
        // 299999 does not. Before end() both timestamps are 0, so the method returns false.
        return getEndTimestamp() - getStartTimestamp() >= 300000L; // 5 min
    }

    /**
     * Returns {@code true} if more than 5 minutes have passed since the site visit ended.
     */
    public boolean isOldEnoughToSend() {
        // Uses a strict comparison. With an end of 1000000 ms, this becomes true only once the
        // clock passes 1300000.
        return Clock.now() > (getEndTimestamp() + 300000L);
    }

    public void merge(SiteVisit siteVisit) {
        // Copies only the other visit's end time; the start time, site and id stay as they are.
        // canMerge is not checked here.
        endTimestamp = siteVisit.getEndTimestamp();
    }

    public boolean canMerge(SiteVisit siteVisit) {
        // True when the other visit starts less than five minutes after this one ends and both
        // visits are for the same site. For example, with an end of 1000000 and a next start of
        // 1250000, the visits merge because 1300000 > 1250000. A next start of exactly 1300000
        // does not merge.
        return getEndTimestamp() + 300000L > siteVisit.getStartTimestamp() &&
                getSiteId() == siteVisit.getSiteId();
    }

    public long getSiteId() {
        return siteId;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    @Override
    public String toString() {
        return "id: " + getId() +
                "  site: " + siteId +
                "  startTimestamp: " + startTimestamp +
                "  endTimestamp: " + endTimestamp;
    }

    @Override
    public void save() {
        // Replaces the persisted current visit with this one, which getCurrentSiteVisit then
        // returns.
        PersistedList.CurrentSiteVisit.set(this);
    }
}
