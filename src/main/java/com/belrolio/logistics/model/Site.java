/*
 * Represents a site as an immutable, account-owned record with a name, site type id, center
 * coordinates, radius in meters and a restricted flag. Instances come from a database cursor row
 * or from explicit values. getContentValues writes the same columns back, so a row that is read
 * and then rewritten keeps every field. The center is exposed as an Android Location or as a map
 * LatLng, and the site type is resolved through SiteTypeRepository. inLatitudeRange gives a quick
 * proximity test on latitude alone.
 */
package com.belrolio.logistics.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.belrolio.logistics.dao.DatabaseSchema;
import com.belrolio.logistics.dao.SiteTypeRepository;

public final class Site extends OwnedModel {

    /** Approximate number of meters per degree of latitude. */
    private static final int LAT_DEG_TO_METER = 110540;

    /**
     * Shared instance with id 0, the name "No Site", type id 0, radius 0 and restricted set to
     * false.
     */
    public static final Site NO_SITE = new Site(0, 0, 0, "No Site", 0, 0.1, 0.1, 0, 0, false);

    @SerializedName("name")
    private final String name;

    @SerializedName("siteTypeId")
    private final long siteTypeId;

    @SerializedName("latitude")
    private final double latitude;

    @SerializedName("longitude")
    private final double longitude;

    @SerializedName("radius")
    private final int radiusMeters;

    @SerializedName("restricted")
    private final boolean restricted;

    /**
     * Reads one row at the cursor's current position. Each column is looked up by name, and
     * getColumnIndexOrThrow throws IllegalArgumentException if an expected column is missing.
     */
    public Site(Cursor cursor) {
        super(cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.Sites.SiteColumns.ID.getColumnName())),
                cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.Sites.SiteColumns.CREATED.getColumnName())),
                cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.Sites.SiteColumns.UPDATED.getColumnName())),
                cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.Sites.SiteColumns.ACCOUNT_ID.getColumnName())));
        name = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.Sites.SiteColumns.NAME.getColumnName()));
        siteTypeId = cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.Sites.SiteColumns.SITE_TYPE_ID.getColumnName()));
        latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(DatabaseSchema.Sites.SiteColumns.LATITUDE.getColumnName()));
        longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(DatabaseSchema.Sites.SiteColumns.LONGITUDE.getColumnName()));
        radiusMeters = cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseSchema.Sites.SiteColumns.RADIUS.getColumnName()));
        // The restricted flag is stored as an integer, and any nonzero value reads as true. This
        // matches the 1 or 0 that getContentValues writes.
        restricted = cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseSchema.Sites.SiteColumns.Restricted.getColumnName())) != 0;
    }

    public Site(long id, long created, long updated, String name, long siteTypeId,
                double latitude, double longitude, int radiusMeters, long accountId, boolean restricted) {
        super(id, created, updated, accountId);
        this.name = name;
        this.siteTypeId = siteTypeId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radiusMeters = radiusMeters;
        this.restricted = restricted;
    }

    /** Return a location of the center of the site */
    public Location getCenterLocation() {
        // The Location has an empty provider name, and only its latitude and longitude are set.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Override
    public ContentValues getContentValues() {
        // Keys come from the same column enum that the cursor constructor reads, so Site(Cursor)
        // can read the written row back into an equal set of fields.
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseSchema.Sites.SiteColumns.ID.getColumnName(), getId());
        contentValues.put(DatabaseSchema.Sites.SiteColumns.CREATED.getColumnName(), getCreated());
        contentValues.put(DatabaseSchema.Sites.SiteColumns.UPDATED.getColumnName(),
                getUpdated());
        contentValues.put(DatabaseSchema.Sites.SiteColumns.ACCOUNT_ID.getColumnName(),
                getAccountId());
        contentValues.put(DatabaseSchema.Sites.SiteColumns.NAME.getColumnName(), getName());
        contentValues.put(DatabaseSchema.Sites.SiteColumns.SITE_TYPE_ID.getColumnName(),
                getSiteTypeId());
        contentValues.put(DatabaseSchema.Sites.SiteColumns.LATITUDE.getColumnName(),
                getLatitude());
        contentValues.put(DatabaseSchema.Sites.SiteColumns.LONGITUDE.getColumnName(),
                getLongitude());
        contentValues.put(DatabaseSchema.Sites.SiteColumns.RADIUS.getColumnName(),
                getRadiusMeters());
        contentValues.put(DatabaseSchema.Sites.SiteColumns.Restricted.getColumnName(),
                isRestricted() ? 1 : 0);
        return contentValues;
    }

    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public int getRadiusMeters() {
        return radiusMeters;
    }

    public SiteType getSiteType() {
        // Looks up the type by id in the repository on each call, and returns SiteType.NONE when
        // no entry exists for that id.
        return SiteTypeRepository.getInstance().getOrDefault(getSiteTypeId(), SiteType.NONE);
    }

    public long getSiteTypeId() {
        return siteTypeId;
    }

    /**
     * Returns {@code true} if the latitude of the specified location is within {@code
     * maxDifference} meters of the latitude of this site's center. Longitude is not considered.
     *
     * @param location      location to compare
     * @param maxDifference the max difference in meters
     */
    public boolean inLatitudeRange(Location location, double maxDifference) {
        // Converts the meter limit to degrees by dividing by the meters-per-degree constant, then
        // applies a strict less-than. For example, a maxDifference of 1105.4 m gives 0.01 degrees.
        // A location 0.005 degrees north of the center is in range, while one exactly 0.01 degrees
        // away is not.
        return Math.abs(location.getLatitude() - latitude) < (maxDifference / LAT_DEG_TO_METER);
    }

    public boolean isRestricted() {
        return restricted;
    }

    @Override
    public String toString() {
        // The string form is the name alone, so NO_SITE prints as "No Site".
        return getName();
    }
}
