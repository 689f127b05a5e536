/*
 * Merges one new fluid amount into a compartment's persisted load in
 * PersistedList.TRUCK_COMPARTMENTS_CONTENTS. Callers set the new content first. For a compartment
 * with no entry yet, they must also call setAlreadyFilledFluidContent, because build appends to
 * the list that call creates. save merges into an existing entry when one matches the compartment
 * id, and otherwise appends a new entry from build.
 */
package com.belrolio.logistics.model;

import com.belrolio.logistics.location.PersistedList;

import java.util.ArrayList;
import java.util.List;

public final class TruckCompartmentContentBuilder {
  private TruckCompartment truckCompartment;
  private List<TruckCompartmentContents.FluidContent> filledFluidContents;
  private TruckCompartmentContents.FluidContent newFluidContentLoaded;

  public TruckCompartmentContentBuilder(TruckCompartment truckCompartment) {
    this.truckCompartment = truckCompartment;
  }

  public TruckCompartmentContents build() {
    filledFluidContents.add(newFluidContentLoaded);
    return new TruckCompartmentContents(truckCompartment.getId(), truckCompartment.getName(), filledFluidContents);
  }

  public void save() {
    //skip if nothing has been added
    if (newFluidContentLoaded == null || newFluidContentLoaded.getBarrels() == 0) {
      return;
    }
    List<TruckCompartmentContents> compartmentsState = PersistedList.TRUCK_COMPARTMENTS_CONTENTS.getList();
    //check if compartment exists
    for (TruckCompartmentContents compartmentContent : compartmentsState) {
      if (compartmentContent.getCompartmentId() == truckCompartment.getId()) {
        // Summing lets a negative amount unload. For example, 10 barrels plus -10 removes the
        // fluid entry, the total becomes 0, and the compartment entry is dropped below.
        compartmentContent.addFluidContent(newFluidContentLoaded);
        //an emptied compartment is not kept as filled
        if (compartmentContent.getFilledValue() == 0) {
          // The removal inside the loop is followed by an immediate return, so iteration never
          // resumes.
          compartmentsState.remove(compartmentContent);
        }
        PersistedList.TRUCK_COMPARTMENTS_CONTENTS.saveAll(compartmentsState);
        return;
      }
    }
    PersistedList.TRUCK_COMPARTMENTS_CONTENTS.add(build());
  }

  public TruckCompartmentContentBuilder setAlreadyFilledFluidContent() {
    for (TruckCompartmentContents truckCompartment : PersistedList.TRUCK_COMPARTMENTS_CONTENTS.<TruckCompartmentContents>getList()) {
      if (truckCompartment.getCompartmentId() == this.truckCompartment.getId()) {
        // Keeps the matching entry's own list, so a later build would append the new content into
        // it.
        this.filledFluidContents = truckCompartment.getFluidsContent();
        break;
      }
    }
    if (filledFluidContents == null) {
      this.filledFluidContents = new ArrayList<>();
    }

    return this;
  }

  public void setNewFluidContentLoaded(TruckCompartmentContents.FluidContent newFluidContentLoaded) {
    this.newFluidContentLoaded = newFluidContentLoaded;
  }
}
