/*
 * Models one truck compartment: its stored row (name, owning truck, capacity, mix flag and a
 * comma-separated list of permitted fluid ids) plus its current load. The load lives separately in
 * PersistedList.TRUCK_COMPARTMENTS_CONTENTS, keyed by compartment id. Every load query looks up
 * that persisted entry afresh, so results follow whatever the content builder last saved.
 * isFluidAllowed combines the loaded fluids, the permitted list and the mix flag to decide whether
 * a fluid may be added.
 */
package com.belrolio.logistics.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrolio.logistics.dao.DatabaseSchema;
import com.belrolio.logistics.dao.TruckCompartmentRepository;
import com.belrolio.logistics.location.PersistedList;

import java.util.ArrayList;
import java.util.List;

public class TruckCompartment extends OwnedModel {
  private String name;
  private long truckId;
  private double capacity;
  private boolean mixAllowed;
  /**
   * Comma-separated fluid type ids, as "3,7"; an empty string permits every fluid. Each entry must
   * parse as a long, so an entry with spaces or other non-digit text throws NumberFormatException
   * when the list is checked.
   */
  private String fluidIds;

  public TruckCompartment(long id, long created, long updated, long accountId, long truckId, String name, long capacity, boolean mixAllowed,
                          String fluidIds) {
    super(id, created, updated, accountId);
    this.truckId = truckId;
    this.name = name;
    // Capacity arrives as a long here and is widened, so this path carries only whole numbers,
    // while the cursor path keeps fractions.
    this.capacity = capacity;
    this.mixAllowed = mixAllowed;
    this.fluidIds = fluidIds;
  }

  public TruckCompartment(Cursor cursor) {
    super(cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.ID.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.CREATED.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.UPDATED.getColumnName())),
            cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.ACCOUNT_ID.getColumnName())));
    this.name = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.COMPARTMENT_NAME.getColumnName()));
    this.truckId = cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.TRUCK_ID.getColumnName()));
    // Read with getDouble, so a fractional capacity stored in the column is kept, e.g. 80.5
    // stays 80.5.
    this.capacity = cursor.getDouble(cursor.getColumnIndexOrThrow(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.CAPACITY.getColumnName()));
    // Only a stored 1 counts as mixing allowed; getContentValues writes 1 or 0 to match.
    this.mixAllowed = cursor.
            getInt(cursor.getColumnIndexOrThrow(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.MIX_ALLOWED.getColumnName()))
            == 1;
    this.fluidIds = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.FLUID_IDS.getColumnName()));
  }

  public static List<TruckCompartment> getTruckCompartments(Truck truck) {
    // A null truck still queries the repository, using truck id 0.
    return truck != null ? TruckCompartmentRepository.getInstance().getForTruck(truck.getId())
            : TruckCompartmentRepository.getInstance().getForTruck(0);
  }

  public static TruckCompartment getTruckCompartmentSelection() {
    // Builds a prompt entry with id 0 and empty fluid ids. The empty list lets the permitted-fluid
    // check pass for any fluid id.
    return new TruckCompartment(0, 0,  0,  0,0, "Please Select Compartment", 0, false, "");
  }

  public double getCapacity() {
    return capacity;
  }

  @Override public ContentValues getContentValues() {
    ContentValues values = new ContentValues();
    values.put(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.ID.getColumnName(), getId());
    values.put(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.CREATED.getColumnName(), getCreated());
    values.put(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.UPDATED.getColumnName(), getUpdated());
    values.put(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.ACCOUNT_ID.getColumnName(), getAccountId());
    values.put(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.COMPARTMENT_NAME.getColumnName(), getName());
    values.put(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.TRUCK_ID.getColumnName(), getTruckId());
    values.put(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.MIX_ALLOWED.getColumnName(), isMixAllowed() ? 1 : 0);
    values.put(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.CAPACITY.getColumnName(), getCapacity());
    values.put(DatabaseSchema.TruckCompartments.TruckCompartmentColumns.FLUID_IDS.getColumnName(), getFluidIds());
    return values;
  }

  public List<Long> getFilledFluidIds() {
    // Lists only fluids with a positive barrel count; with no persisted entry the list is empty.
    return getCompartmentContents() != null ? getCompartmentContents().getFilledFluidIds() : new ArrayList<Long>();
  }

  public String getFluidIds() {
    return fluidIds;
  }

  public double getLoad() {
    // Sums the barrels of every fluid in the persisted entry, or returns 0 when the compartment
    // has no entry.
    return getCompartmentContents() != null ? getCompartmentContents().getFilledValue() : 0;
  }

  public String getName() {
    return name;
  }

  /**
   * The double id is compared with each entry's long fluid id. The first match's barrels are
   * returned, or 0 when nothing matches.
   */
  public double getSelectedFluidAmount(double selectedFluidId) {
    if (getCompartmentContents() != null) {
      for (TruckCompartmentContents.FluidContent content : getCompartmentContents().getFluidsContent()) {
        if (content.getFluidTypeId() == selectedFluidId) {
          return content.getBarrels();
        }
      }
    }
    return 0;
  }

  public long getTruckId() {
    return truckId;
  }

  public boolean isFluidAllowed(long selectedFluidId) {
    // A fluid already present with positive barrels is always allowed. Otherwise it must be in the
    // permitted list, and when mixing is off the compartment must be empty or already hold that
    // fluid first. Example with ids "3,7", no mixing and 20 barrels of fluid 3 loaded: 3 passes as
    // present, 7 fails because the first fluid is 3, and 9 fails as unlisted.
    boolean isFluidAllowed = true;
    final long firstLoadedFluidTypeId = getFirstFilledFluidInCompartment();
    boolean isSelectedFluidIdAllowed = isSelectedFluidIdAllowed(selectedFluidId);
    if (!isFluidTypePresentInCompartment(selectedFluidId)) {
      if (isSelectedFluidIdAllowed) {
        if (!isMixAllowed()) {
          // A first fluid id of 0 means there is no persisted entry, so an empty compartment takes
          // any permitted fluid.
          if (firstLoadedFluidTypeId != 0 && firstLoadedFluidTypeId != selectedFluidId) {
            isFluidAllowed = false;
          }
        }
      } else {
        isFluidAllowed = false;
      }
    }
    return isFluidAllowed;
  }

  public boolean isFluidTypePresentInCompartment(long selectedFluidId) {
    return getFilledFluidIds().contains(selectedFluidId);
  }

  public boolean isMixAllowed() {
    return mixAllowed;
  }

  @Override public String toString() {
    return getName();
  }

  private TruckCompartmentContents getCompartmentContents() {
    TruckCompartmentContents compartmentContents = null;
    // Linear scan by compartment id; the first match wins, and null means nothing is loaded.
    for (TruckCompartmentContents contents : PersistedList.TRUCK_COMPARTMENTS_CONTENTS.<TruckCompartmentContents>getList()) {
      if (contents.getCompartmentId() == getId()) {
        compartmentContents = contents;
        break;
      }
    }
    return compartmentContents;
  }

  private long getFirstFilledFluidInCompartment() {
    // Takes the fluid type of the first entry regardless of its barrel count. Entries stay in the
    // order they were first added, because merges update them in place.
    return getCompartmentContents() != null ? getCompartmentContents().getFluidsContent().get(0).getFluidTypeId() : 0;
  }

  private boolean isSelectedFluidIdAllowed(long selectedFluidId) {
    boolean isSelectedFluidIdAllowed = true;
    if (!getFluidIds().isEmpty()) {
      isSelectedFluidIdAllowed = false;
      String[] allowedFluidIds = getFluidIds().split(",");
      for (String allowedFluidId : allowedFluidIds) {
        if (Long.parseLong(allowedFluidId) == selectedFluidId) {
          isSelectedFluidIdAllowed = true;
          break;
        }
      }
    }
    return isSelectedFluidIdAllowed;
  }
}
