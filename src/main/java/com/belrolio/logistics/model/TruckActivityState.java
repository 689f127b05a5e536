package com.belrolio.logistics.model;

import android.location.Location;

public enum TruckActivityState {
  DRIVING("DRIVING"),
  IDLE("IDLE"),
  UNKNOWN("UNKNOWN");

  /** Idle is determined to be a speed of at most 4.5 m/s  (~ 10 mph) */
  private static final double IDLE_THRESHOLD = 4.5;

  private final String name;

  TruckActivityState(String name) {
    this.name = name;
  }

  /**
   * Null location gives UNKNOWN. A speed of exactly 4.5 counts as IDLE, because only speeds
   * strictly above the threshold are DRIVING. A location without a speed reports 0, so it reads as
   * IDLE.
   */
  public static TruckActivityState forLocation(Location location) {
    return location == null ? UNKNOWN
            : location.getSpeed() > IDLE_THRESHOLD ? DRIVING
            : IDLE;
  }

  public String getName() {
    return name;
  }
}
