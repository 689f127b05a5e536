/*
 * Stores one completed haul of fluid by a truck between two sites, adding the fluid type id and
 * barrels hauled to the timeline fields kept by TruckTimeline. RouteBuilder makes routes in two
 * ways: build, once the builder has ended, and partialBuild, when part of a load is offloaded.
 * Routes can also be read back from a Routes cursor. getContentValues writes exactly the columns
 * the cursor constructor reads, so a route that is saved and reloaded keeps its id, creation time
 * and other fields. save hands the route to RouteDao.
 */
package com.belrolio.logistics.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.base.MoreObjects;
import com.belrolio.logistics.dao.DatabaseSchema.Routes;
import com.belrolio.logistics.dao.RouteDao;

public final class Route extends TruckTimeline {
  private final long fluidTypeId;
  private final double barrelsHauled;

  /**
   * Keeps only ids from the truck, sites and fluid type, so each of those objects must be
   * non-null; no id or creation time is passed to TruckTimeline here.
   */
  public Route(Truck truck, Site startSite, Site endSite, long startDate, long endDate,
          long idleDuration, double distance, FluidType fluidType, String driverName,
          double barrelsHauled, long haulerId, long operatorId) {
    super(truck.getDeviceId(), driverName, startDate, endDate, idleDuration, distance, startSite.getId(), endSite.getId(), haulerId,
            operatorId, truck.getId());
    this.fluidTypeId = fluidType.getId();
    this.barrelsHauled = barrelsHauled;

  }

  /**
   * Convenience constructor to build a Route from a {@link Cursor}
   * 
   * @param cursor
   */
  public Route(Cursor cursor) {
    // The argument order must match the TruckTimeline constructor. Unlike the other constructor,
    // this one also passes the stored id and creation time, so the reloaded route keeps the
    // identity of its row.
    super(cursor.getString(cursor.getColumnIndexOrThrow(Routes.RouteColumns.DEVICE_ID.getColumnName())),
            cursor.getString(cursor.getColumnIndexOrThrow(Routes.RouteColumns.DRIVER_NAME.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(Routes.RouteColumns.START_TIMESTAMP.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(Routes.RouteColumns.END_TIMESTAMP.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(Routes.RouteColumns.IDLE_DURATION.getColumnName())),
            cursor.getDouble(cursor.getColumnIndexOrThrow(Routes.RouteColumns.DISTANCE.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(Routes.RouteColumns.START_SITE_ID.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(Routes.RouteColumns.END_SITE_ID.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(Routes.RouteColumns.HAULER_ID.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(Routes.RouteColumns.OPERATOR_ID.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(Routes.RouteColumns.TRUCK_ID.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(Routes.RouteColumns.ID.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(Routes.RouteColumns.CREATED.getColumnName())));
    // The fluid type comes back only as its id, not as a FluidType object.
    this.fluidTypeId = cursor.getLong(cursor.getColumnIndexOrThrow(Routes.RouteColumns.FLUID_TYPE_ID
            .getColumnName()));
    this.barrelsHauled = cursor.getDouble(cursor.getColumnIndexOrThrow(Routes.RouteColumns.BARRELS_HAULED
            .getColumnName()));
  }

  @Override
  public ContentValues getContentValues() {
    ContentValues values = new ContentValues();
    // These keys mirror the ones the cursor constructor reads, so adding a column means changing
    // both places.
    values.put(Routes.RouteColumns.ID.getColumnName(), getId());
    // Creation time is stored as epoch milliseconds taken from the Date.
    values.put(Routes.RouteColumns.CREATED.getColumnName(), getCreationDate().getTime());
    values.put(Routes.RouteColumns.DEVICE_ID.getColumnName(), getDeviceId());
    values.put(Routes.RouteColumns.DRIVER_NAME.getColumnName(), getDriverName());
    values.put(Routes.RouteColumns.TRUCK_ID.getColumnName(), getTruckId());
    values.put(Routes.RouteColumns.HAULER_ID.getColumnName(), getHaulerId());
    values.put(Routes.RouteColumns.OPERATOR_ID.getColumnName(), getOperatorId());
    values.put(Routes.RouteColumns.START_TIMESTAMP.getColumnName(), getStartTimestamp());
    values.put(Routes.RouteColumns.END_TIMESTAMP.getColumnName(), getEndTimestamp());
    values.put(Routes.RouteColumns.IDLE_DURATION.getColumnName(), getIdleDuration());
    values.put(Routes.RouteColumns.DISTANCE.getColumnName(), getDistance());
    values.put(Routes.RouteColumns.START_SITE_ID.getColumnName(), getStartSiteId());
    values.put(Routes.RouteColumns.END_SITE_ID.getColumnName(), getEndSiteId());
    values.put(Routes.RouteColumns.FLUID_TYPE_ID.getColumnName(), fluidTypeId);
    values.put(Routes.RouteColumns.BARRELS_HAULED.getColumnName(), barrelsHauled);
    
    return values;
  }
  
  @Override
  public void save() {
    // Persists through RouteDao after getInstance() is called on it.
    RouteDao.getInstance().save(this);
  }

  @Override
  public String toString() {
    // Lists the truck, sites, dates, fluid, barrels and distance; driver, hauler, operator and id
    // are left out.
    return MoreObjects.toStringHelper(this)
            .add("truckId", getTruckId())
            .add("startSiteId", getStartSiteId())
            .add("starDate", getStartDate())
            .add("endSiteId", getEndSiteId())
            .add("endDate", getEndDate())
            .add("fluidTypeId", fluidTypeId)
            .add("barrelsHauled", barrelsHauled)
            .add("distance", getDistance())
            .toString();
  }

}
