package com.belrolio.logistics.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-compartment fluid amounts in barrels, keyed by compartment id.
 */
public class TruckCompartmentContents {
  private List<FluidContent> contents;
  private String compartmentName;
  private long compartmentId;

  public TruckCompartmentContents(long compartmentId, String compartmentName, List<FluidContent> contents) {
    this.compartmentId = compartmentId;
    this.compartmentName = compartmentName;
    this.contents = contents;
  }

  public TruckCompartmentContents(long compartmentId, String compartmentName, FluidContent content) {
    this.compartmentId = compartmentId;
    this.compartmentName = compartmentName;
    this.contents = new ArrayList<>();
    this.contents.add(content);
  }

  /**
   * Amounts for the same fluid are summed, and a negative amount subtracts. Example: 10 plus -4
   * leaves 6. 10 plus -10 reaches 0 and the entry is removed; so does a sum within a millionth of
   * a barrel of 0, as 0.1 plus 0.2 plus -0.3 leaves. Removing inside the loop is safe only because
   * of the immediate return.
   */
  public void addFluidContent(FluidContent newContent) {
    for (FluidContent content : contents) {
      if (content.getFluidTypeId() == newContent.getFluidTypeId()) {
        content.setBarrels(newContent.getBarrels() + content.getBarrels());
        if (Math.abs(content.getBarrels()) < 1e-6) {
          contents.remove(content);
        }
        return;
      }
    }
    contents.add(newContent);
  }

  public long getCompartmentId() {
    return compartmentId;
  }

  /**
   * Only fluids with a positive amount count as filled.
   */
  public List<Long> getFilledFluidIds() {
    List<Long> filledFluids = new ArrayList<>();
    if (contents != null) {
      for (FluidContent content : contents) {
        if (content.getBarrels() > 0) {
          filledFluids.add(content.getFluidTypeId());
        }
      }
    }
    return filledFluids;
  }

  /**
   * Sums every entry, so a negative amount lowers the total.
   */
  public double getFilledValue() {
    double filledAmount = 0;
    if (contents != null) {
      for (FluidContent content : contents) {
        filledAmount += content.getBarrels();
      }
    }
    return filledAmount;
  }

  public List<FluidContent> getFluidsContent() {
    return contents;
  }

  public static class FluidContent {
    private long fluidTypeId;
    private double barrels;

    public FluidContent(long fluidTypeId, double barrels) {
      this.fluidTypeId = fluidTypeId;
      this.barrels = barrels;
    }

    public double getBarrels() {
      return barrels;
    }

    public long getFluidTypeId() {
      return fluidTypeId;
    }

    public void setBarrels(double barrels) {
      this.barrels = barrels;
    }
  }
}
