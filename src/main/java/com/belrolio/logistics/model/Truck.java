/*
 * Holds one truck's stored row and links it to related data. It is built either from a database
 * cursor or from explicit values, and written back through getContentValues, using the same
 * TruckColumns names both ways. The last waypoint is kept as a JSON string in its column: the
 * injected Gson decodes it on read, and a local Gson encodes it on write. Compartments, truck type
 * and the current truck are looked up through repositories on each call rather than held, and
 * loaded fluid names come from the live RouteBuilder instances.
 */
package com.belrolio.logistics.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.dao.DatabaseSchema.Trucks.TruckColumns;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.dao.TruckTypeRepository;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public final class Truck extends OwnedModel {

  /**
   * Filled only by the cursor constructor's injection call, and transient keeps Gson from
   * serializing it. The value constructor never injects, so code reached from that path cannot use
   * this field.
   */
  @Inject transient Gson gson;
  @SerializedName("name") private final String truckName;
  @SerializedName("truckNumber") private final String truckNumber;
  @SerializedName("truckTypeId") private final long truckTypeId;
  @SerializedName("capacity") private final double capacity;

  @SerializedName("currentDeviceId")
  private String currentDeviceId;


  /**
   * Set only when reading from a cursor. The value constructor leaves it null, and
   * getContentValues then writes it as the JSON text null.
   */
  private Waypoint lastWaypoint;

  public Truck(long id, long created, long updated, long accountId, String truckName, String truckNumber, long truckTypeId, double capacity, String currentDeviceId) {
    super(id, created, updated, accountId);
    this.truckName = truckName;
    this.truckNumber = truckNumber;
    this.truckTypeId = truckTypeId;
    this.capacity = capacity;
    this.currentDeviceId = currentDeviceId;
  }

  public Truck(Cursor cursor) {
    super(cursor.getLong(cursor.getColumnIndexOrThrow(TruckColumns.ID.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(TruckColumns.CREATED.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(TruckColumns.UPDATED.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(TruckColumns.ACCOUNT_ID.getColumnName())));
    // Injection has to come after the super call, which Java requires first, and before the
    // waypoint decoding below, which uses the injected gson.
    Injector.getApiComponent().inject(this);
    this.truckName = cursor.getString(cursor.getColumnIndexOrThrow(TruckColumns.NAME.getColumnName()));
    this.truckNumber = cursor.getString(cursor.getColumnIndexOrThrow(TruckColumns.TRUCK_NUMBER.getColumnName()));
    this.truckTypeId = cursor.getLong(cursor.getColumnIndexOrThrow(TruckColumns.TRUCK_TYPE_ID.getColumnName()));
    this.capacity = cursor.getDouble(cursor.getColumnIndexOrThrow(TruckColumns.CAPACITY.getColumnName()));
    this.currentDeviceId = cursor.getString(cursor.getColumnIndexOrThrow(TruckColumns.CURRENT_DEVICE_ID.getColumnName()));
    // A column holding the JSON text null, or a SQL NULL, yields a null waypoint, so a truck saved
    // without one reads back the same way.
    this.lastWaypoint = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(TruckColumns.LAST_WAYPOINT.getColumnName())), Waypoint.class);
  }

  public static Truck getCurrentTruck() {
    return TruckRepository.getInstance().getCurrentTruck();
  }

  /**
   * Equality rests on the id alone, so two copies with the same id but different names or devices
   * are equal.
   */
  @Override public boolean equals(Object o) {
    return (o instanceof Truck) && ((Truck) o).getId() == getId();
  }

  public double getCapacity() {
    return capacity;
  }

  /**
   * Queries the repository by this truck's id on every call; nothing is cached here.
   */
  public List<TruckCompartment> getCompartments() {
    return TruckCompartment.getTruckCompartments(this);
  }

  @Override public ContentValues getContentValues() {
    // A local Gson is used instead of the injected field, so trucks built with the value
    // constructor can also produce their column values.
    Gson gson = new Gson();
    ContentValues values = new ContentValues();
    values.put(TruckColumns.ID.getColumnName(), getId());
    values.put(TruckColumns.CREATED.getColumnName(), getCreated());
    values.put(TruckColumns.UPDATED.getColumnName(), getUpdated());
    values.put(TruckColumns.ACCOUNT_ID.getColumnName(), getAccountId());
    values.put(TruckColumns.NAME.getColumnName(), getTruckName());
    values.put(TruckColumns.TRUCK_NUMBER.getColumnName(), truckNumber);
    values.put(TruckColumns.TRUCK_TYPE_ID.getColumnName(), truckTypeId);
    values.put(TruckColumns.CAPACITY.getColumnName(), getCapacity());
    values.put(TruckColumns.CURRENT_DEVICE_ID.getColumnName(), getDeviceId());
    values.put(TruckColumns.LAST_WAYPOINT.getColumnName(), gson.toJson(lastWaypoint));

    return values;
  }


  /**
   * The set removes duplicate fluid names across route builders. HashSet order is unspecified, so
   * the joined order can vary. With no route builders the result is an empty string.
   */
  public String getCurrentLoadedFluidNames() {
    Set<String> fluidNames = new HashSet<>();
    for (RouteBuilder routeBuilder : RouteBuilder.getInstances()) {
      fluidNames.add(routeBuilder.getFluidType().getName());
    }
    return TextUtils.join(", ", fluidNames);
  }

  public String getDeviceId() {
    return currentDeviceId;
  }

  public Waypoint getLastWaypoint() {
    return lastWaypoint;
  }

  public String getTruckName() {
    return truckName;
  }

  public TruckType getTruckType() {
    // TruckType.NONE is passed as the default for an id the repository does not hold.
    return TruckTypeRepository.getInstance().getOrDefault(truckTypeId, TruckType.NONE);
  }

  public boolean isMultiCompartmentTruck() {
    // True only with two or more compartments; a truck with one or none counts as single. The list
    // is fetched again on each call.
    return TruckCompartment.getTruckCompartments(this).size() > 1;
  }

  public void setCurrentDevice(Device currentDevice) {
    // Changes only the in-memory id; the new value is persisted only through the CURRENT_DEVICE_ID
    // value that getContentValues emits.
    this.currentDeviceId = currentDevice.getDeviceId();
  }

  @Override public String toString() {
    return truckName;
  }
}
