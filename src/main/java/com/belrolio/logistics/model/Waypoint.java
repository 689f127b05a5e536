/*
 * One timestamped position report for a truck, carrying the GPS fix together with the shift,
 * route, job, site, driver and device state at the moment it was made. The live constructor reads
 * the Location and then pulls the rest from static app state (ShiftBuilder, JobDao, AccountDao,
 * RouteTracker, RouteBuilder and the battery service), filling the shift or route fields with
 * zeros when not on shift or not on route. The cursor constructor rebuilds the same values from a
 * saved row, getContentValues writes them back under the same columns, and save hands the object
 * to WaypointDao. Equality and hashing use only the id.
 */
package com.belrolio.logistics.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.tracking.RouteTracker;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.DatabaseSchema.Waypoints.WaypointColumns;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.RandomUtil;
import com.belrolio.logistics.dao.WaypointDao;
import com.belrolio.logistics.ui.util.Clock;

import java.util.Date;

public class Waypoint implements Model, Savable {
    // ===========================================================
    // Members
    // ===========================================================
    private long id;
    private final double latitude;
    private final double longitude;
    /**
     * Wall-clock time from Clock.now() when the waypoint was built, not the fix time of the
     * Location; it also serves as the creation and update date.
     */
    private final long timestamp;
    private final double altitude;
    private final double accuracy;
    private final double speed;
    private final double course;
    private final long truckId;
    private final boolean onShift;
    /**
     * Zero when the waypoint was made off shift, as is shiftDistance.
     */
    private final long shiftStartTimestamp;
    private final double shiftDistance;
    private final boolean onRoute;
    /**
     * When not on route, this and routeStartSiteId, routeStartTimestamp, routeDistance,
     * currentBarrels and fluidTypeId are all zero.
     */
    private final long routeStartSiteId;
    private final long routeStartTimestamp;
    private final double routeDistance;
    private final double currentBarrels;
    private final long fluidTypeId;
    /**
     * Taken from the site argument whether or not the truck is on route.
     */
    private final long siteId;
    private final String activityState;
    /**
     * On shift, this comes from ShiftBuilder's last detected activity; off shift, it is the
     * Location's own fix time.
     */
    private final long activityStateStartTimestamp;
    private final String driverName;
    private final double batteryLevel;
    private final String deviceId;
    private final long haulerId;
    private final long operatorId;
    private long jobId;
    private long jobStartTimestamp;

    /**
     * Changing the id changes what equals and hashCode return, so do not change it while the
     * waypoint is held in a hash set or used as a map key.
     */
    public void setId(long id) {
        this.id = id;
    }

    // ===========================================================
    // Constructors
    // ===========================================================
    public Waypoint(Truck truck, Site site, Site endSite, Location location, SystemState systemState) {
        // Uses an empty driver name for the off-shift case and takes the operator id from
        // AccountDao, because useProvidedOperatorId is false and the 0 is ignored.
        this(truck, site, endSite, location, systemState, "", 0, false);
    }

    /**
     * The checks throw NullPointerException for a null truck, site, endSite or location, while a
     * null systemState fails at isOnShift. The driverName argument is used only when not on shift,
     * and operatorId only when useProvidedOperatorId is true.
     */
    public Waypoint(Truck truck, Site site, Site endSite, Location location, SystemState systemState, String driverName, long operatorId, boolean useProvidedOperatorId) {
        Preconditions.checkNotNull(truck);
        Preconditions.checkNotNull(site);
        Preconditions.checkNotNull(endSite);
        Preconditions.checkNotNull(location);
        // A new random id on every call, so two waypoints built from the same fix are still
        // unequal.
        this.id = RandomUtil.nextId();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.altitude = location.getAltitude();
        this.accuracy = location.getAccuracy();
        this.speed = location.getSpeed();
        // The Location's bearing is stored as course; accuracy, speed and bearing are floats
        // widened to double.
        this.course = location.getBearing();
        this.truckId = truck.getId();

        this.onShift = systemState.isOnShift();
        // Both branches assign the same set of final fields, since Java requires each one to be
        // set exactly once on every path.
        if (onShift) {
            this.timestamp = Clock.now();
            // On shift, the start time, distance, activity start, driver name and hauler all come
            // from the shared ShiftBuilder.
            ShiftBuilder shiftBuilder = ShiftBuilder.getInstance();
            this.shiftStartTimestamp = shiftBuilder.getStartDate().getTime();
            this.shiftDistance = shiftBuilder.getDistance();
            this.activityStateStartTimestamp = shiftBuilder.getLastDetectedActivityTimestamp();
            this.activityState = TruckActivityState.forLocation(location).getName();
            this.driverName = shiftBuilder.getDriverName();
            this.haulerId = shiftBuilder.getHaulerId();
        } else {
            this.timestamp = Clock.now();
            this.shiftStartTimestamp = 0;
            this.shiftDistance = 0;
            // With no shift, the activity is taken as starting at this Location's fix time.
            this.activityStateStartTimestamp = location.getTime();
            this.activityState = TruckActivityState.forLocation(location).getName();
            this.driverName = driverName;
            this.haulerId = 0;
        }

        // The current job is read on every path; if getCurrentJob returned null, the getId call
        // below would throw NullPointerException.
        Job currentJob = JobDao.getInstance().getCurrentJob();
        // When useProvidedOperatorId is true, the argument is kept even if it is 0.
        if (useProvidedOperatorId) {
            this.operatorId = operatorId;
        } else {
            this.operatorId = AccountDao.getInstance().getCurrentOperatorId();
        }
        this.jobId = currentJob.getId();
        this.jobStartTimestamp = currentJob.getStartTimestampUtc();

        // When isOnRoute is true, the result of getFirstBuilder is dereferenced, so a builder must
        // exist then.
        this.onRoute = RouteTracker.isOnRoute();
        if (onRoute) {
            RouteBuilder routeBuilder = RouteBuilder.getFirstBuilder();
            this.routeStartSiteId = routeBuilder.getStartSite().getId();
            this.routeStartTimestamp = routeBuilder.getStartDate().getTime();
            this.routeDistance = routeBuilder.getDistance();
            this.currentBarrels = routeBuilder.getBarrelsHauled();
            this.fluidTypeId = routeBuilder.getFluidType().getId();
        } else {
            this.routeStartSiteId = 0;
            this.routeStartTimestamp = 0;
            this.routeDistance = 0;
            this.currentBarrels = 0;
            this.fluidTypeId = 0;
        }
        this.siteId = site.getId();

        // The device's battery level in percent, as the battery service reports it now.
        this.batteryLevel = ((BatteryManager) ShaleApplication.getInstance().getSystemService(Context.BATTERY_SERVICE))
                .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        this.deviceId = truck.getDeviceId();
    }

    /**
     * Rebuilds a saved waypoint from the row at the cursor's position; getColumnIndex returns -1
     * for a missing column instead of throwing.
     */
    public Waypoint(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(WaypointColumns.ID.getColumnName()));
        this.latitude = cursor.getDouble(cursor.getColumnIndex(WaypointColumns.LATITUDE.getColumnName()));
        this.longitude = cursor.getDouble(cursor.getColumnIndex(WaypointColumns.LONGITUDE.getColumnName()));
        this.timestamp = cursor.getLong(cursor.getColumnIndex(WaypointColumns.TIMESTAMP.getColumnName()));
        this.altitude = cursor.getDouble(cursor.getColumnIndex(WaypointColumns.ALTITUDE.getColumnName()));
        this.accuracy = cursor.getDouble(cursor.getColumnIndex(WaypointColumns.ACCURACY.getColumnName()));
        this.speed = cursor.getDouble(cursor.getColumnIndex(WaypointColumns.SPEED.getColumnName()));
        this.course = cursor.getDouble(cursor.getColumnIndex(WaypointColumns.COURSE.getColumnName()));
        this.truckId = cursor.getLong(cursor.getColumnIndex(WaypointColumns.TRUCK_ID.getColumnName()));
        // Booleans are stored as integers, and any value above 0 counts as true; SQLite stores a
        // Boolean put into ContentValues as 1 or 0.
        this.onShift = cursor.getInt(cursor.getColumnIndex(WaypointColumns.ON_SHIFT.getColumnName())) > 0;
        this.shiftStartTimestamp = cursor.getLong(cursor.getColumnIndex(WaypointColumns.SHIFT_START_TIMESTAMP.getColumnName()));
        this.shiftDistance = cursor.getDouble(cursor.getColumnIndex(WaypointColumns.SHIFT_DISTANCE.getColumnName()));
        this.onRoute = cursor.getInt(cursor.getColumnIndex(WaypointColumns.ON_ROUTE.getColumnName())) > 0;
        this.routeStartSiteId = cursor.getLong(cursor.getColumnIndex(WaypointColumns.ROUTE_START_SITE_ID.getColumnName()));
        this.routeStartTimestamp = cursor.getLong(cursor.getColumnIndex(WaypointColumns.ROUTE_START_TIMESTAMP.getColumnName()));
        this.routeDistance = cursor.getDouble(cursor.getColumnIndex(WaypointColumns.ROUTE_DISTANCE.getColumnName()));
        this.currentBarrels = cursor.getDouble(cursor.getColumnIndex(WaypointColumns.CURRENT_BARRELS.getColumnName()));
        // The fluid type id is kept in the WATER_TYPE_ID column, both here and in
        // getContentValues, so the two must change together.
        this.fluidTypeId = cursor.getLong(cursor.getColumnIndex(WaypointColumns.WATER_TYPE_ID.getColumnName()));
        this.siteId = cursor.getLong(cursor.getColumnIndex(WaypointColumns.SITE_ID.getColumnName()));
        this.activityState = cursor.getString(cursor.getColumnIndex(WaypointColumns.ACTIVITY_STATE.getColumnName()));
        this.activityStateStartTimestamp = cursor.getLong(cursor.getColumnIndex(WaypointColumns.ACTIVITY_STATE_START_TIMESTAMP.getColumnName()));
        this.driverName = cursor.getString(cursor.getColumnIndex(WaypointColumns.DRIVER_NAME.getColumnName()));
        this.batteryLevel = cursor.getDouble(cursor.getColumnIndex(WaypointColumns.BATTERY_LEVEL.getColumnName()));
        this.deviceId = cursor.getString(cursor.getColumnIndex(WaypointColumns.DEVICE_ID.getColumnName()));
        this.haulerId = cursor.getLong(cursor.getColumnIndex(WaypointColumns.HAULER_ID.getColumnName()));
        this.operatorId = cursor.getLong((cursor.getColumnIndex(WaypointColumns.OPERATOR_ID.getColumnName())));
        this.jobId = cursor.getLong(cursor.getColumnIndex(WaypointColumns.JOB_ID.getColumnName()));
        this.jobStartTimestamp = cursor.getLong(cursor.getColumnIndex(WaypointColumns.JOB_START_TIMESTAMP.getColumnName()));
    }

    // ===========================================================
    // Savable Methods
    // ===========================================================
    @Override
    public void save() {
        WaypointDao.getInstance().save(this);
    }

    // ===========================================================
    // Model Methods (and overrides)
    // ===========================================================
    @Override
    public ContentValues getContentValues() {
        // Writes every stored field, including jobId and jobStartTimestamp, under the same columns
        // the cursor constructor reads.
        ContentValues contentValues = new ContentValues();
        contentValues.put(WaypointColumns.ID.getColumnName(), getId());
        contentValues.put(WaypointColumns.LATITUDE.getColumnName(), getLatitude());
        contentValues.put(WaypointColumns.LONGITUDE.getColumnName(), getLongitude());
        contentValues.put(WaypointColumns.TIMESTAMP.getColumnName(), getTimestamp());
        contentValues.put(WaypointColumns.ALTITUDE.getColumnName(), getAltitude());
        contentValues.put(WaypointColumns.ACCURACY.getColumnName(), getAccuracy());
        contentValues.put(WaypointColumns.SPEED.getColumnName(), getSpeed());
        contentValues.put(WaypointColumns.COURSE.getColumnName(), getCourse());
        contentValues.put(WaypointColumns.SITE_ID.getColumnName(), getSiteId());
        contentValues.put(WaypointColumns.ON_SHIFT.getColumnName(), isOnShift());
        contentValues.put(WaypointColumns.SHIFT_START_TIMESTAMP.getColumnName(), getShiftStartTimestamp());
        contentValues.put(WaypointColumns.SHIFT_DISTANCE.getColumnName(), getShiftDistance());
        contentValues.put(WaypointColumns.ON_ROUTE.getColumnName(), isOnRoute());
        contentValues.put(WaypointColumns.ROUTE_START_SITE_ID.getColumnName(), getRouteStartSiteId());
        contentValues.put(WaypointColumns.ROUTE_START_TIMESTAMP.getColumnName(), getRouteStartTimestamp());
        contentValues.put(WaypointColumns.ROUTE_DISTANCE.getColumnName(), getRouteDistance());
        contentValues.put(WaypointColumns.CURRENT_BARRELS.getColumnName(), getCurrentBarrels());
        contentValues.put(WaypointColumns.WATER_TYPE_ID.getColumnName(), getFluidTypeId());
        contentValues.put(WaypointColumns.ACTIVITY_STATE.getColumnName(), getActivityState());
        contentValues.put(WaypointColumns.ACTIVITY_STATE_START_TIMESTAMP.getColumnName(), getActivityStateStartTimestamp());
        contentValues.put(WaypointColumns.BATTERY_LEVEL.getColumnName(), getBatteryLevel());
        contentValues.put(WaypointColumns.DRIVER_NAME.getColumnName(), getDriverName());
        contentValues.put(WaypointColumns.DEVICE_ID.getColumnName(), getDeviceId());
        contentValues.put(WaypointColumns.TRUCK_ID.getColumnName(), getTruckId());
        contentValues.put(WaypointColumns.HAULER_ID.getColumnName(), getHaulerId());
        contentValues.put(WaypointColumns.OPERATOR_ID.getColumnName(), getOperatorId());
        contentValues.put(WaypointColumns.JOB_ID.getColumnName(), getJobId());
        contentValues.put(WaypointColumns.JOB_START_TIMESTAMP.getColumnName(), getJobStartTimestamp());
        return contentValues;
    }

    /**
     * Rebuilds an Android Location from the stored fields and always labels it with the GPS
     * provider, whatever produced the original fix. Its time is the waypoint's creation timestamp,
     * and accuracy, bearing and speed are narrowed back to float.
     */
    public Location getLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(latitude);
        location.setTime(timestamp);
        location.setAccuracy((float) accuracy);
        location.setBearing((float) course);
        location.setSpeed((float) speed);
        location.setAltitude(altitude);
        return location;
    }

    // ===========================================================
    // java.lang.Object Methods (and overrides)
    // ===========================================================
    @Override
    public boolean equals(Object o) {
        // Two waypoints are equal when their ids match, whatever their positions or times; e.g. a
        // waypoint and its copy loaded from the database compare equal.
        return o instanceof Waypoint && ((Waypoint) o).getId() == this.getId();
    }

    @Override
    public int hashCode() {
        // Only the id, as in equals.
        return Long.valueOf(getId()).hashCode();
    }

    @Override
    public String toString() {
        // jobId and jobStartTimestamp are left out of this text.
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .add("timestamp", timestamp)
                .add("altitude", altitude)
                .add("accuracy", accuracy)
                .add("speed", speed)
                .add("course", course)
                .add("truckId", truckId)
                .add("onShift", onShift)
                .add("shiftStartTimestamp", shiftStartTimestamp)
                .add("shiftDistance", shiftDistance)
                .add("onRoute", onRoute)
                .add("routeStartSiteId", routeStartSiteId)
                .add("routeStartTimestamp", routeStartTimestamp)
                .add("routeDistance", routeDistance)
                .add("currentBarrels", currentBarrels)
                .add("fluidTypeId", fluidTypeId)
                .add("siteId", siteId)
                .add("activityState", activityState)
                .add("activityStateStartTimestamp", activityStateStartTimestamp)
                .add("driverName", driverName)
                .add("batteryLevel", batteryLevel)
                .add("deviceId", deviceId)
                .add("haulerId", haulerId)
                .add("operatorId", operatorId)
                .toString();
    }

    // ===========================================================
    // Getters and Setters
    // ===========================================================
    @Override
    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getSpeed() {
        return speed;
    }

    public double getCourse() {
        return course;
    }

    public long getTruckId() {
        return truckId;
    }

    public boolean isOnShift() {
        return onShift;
    }

    public long getShiftStartTimestamp() {
        return shiftStartTimestamp;
    }

    public double getShiftDistance() {
        return shiftDistance;
    }

    public boolean isOnRoute() {
        return onRoute;
    }

    public long getRouteStartSiteId() {
        return routeStartSiteId;
    }

    public long getRouteStartTimestamp() {
        return routeStartTimestamp;
    }

    public double getRouteDistance() {
        return routeDistance;
    }

    public double getCurrentBarrels() {
        return currentBarrels;
    }

    public long getFluidTypeId() {
        return fluidTypeId;
    }

    public long getSiteId() {
        return siteId;
    }

    public String getActivityState() {
        return activityState;
    }

    public long getActivityStateStartTimestamp() {
        return activityStateStartTimestamp;
    }

    public String getDriverName() {
        return driverName;
    }

    public double getBatteryLevel() {
        return batteryLevel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getHaulerId() {
        return haulerId;
    }

    public long getOperatorId() {
        return operatorId;
    }

    public long getJobId() {
        return jobId;
    }

    public long getJobStartTimestamp() {
        return jobStartTimestamp;
    }

    // ===========================================================
    // End Getters and Setters
    // ===========================================================

    public Date getCreationDate() {
        // The creation date and the last-update date both come from the one timestamp, and each
        // call returns a new Date.
        return new Date(timestamp);
    }

    public Date getLastUpdatedDate() {
        return new Date(timestamp);
    }

    @Override
    public boolean isDeleted() {
        // Waypoint can not be deleted
        return false;
    }
}
