package com.belrolio.logistics.model;

import android.location.Location;

import com.google.common.base.Preconditions;
import com.belrolio.logistics.ui.util.Clock;

import java.util.Date;

/**
 * The base class for truck timelines that have a start/end site and start/end time.  It
 * tracks summary information about the timeline span, including:
 *
 * <ul>
 *   <li>The (start|end) (site|time) of the timeline
 *   <li>The distance traveled in the timeline
 *   <li>The total amount of cumulative idle time
 * </ul>
 */
public abstract class TruckTimeline extends GeneratedModel {

  /**
   * Timestamps are epoch milliseconds, since they feed java.util.Date directly.
   */
  private final long startSiteId;
  private final long endTimestamp;
  private final long startTimestamp;
  private final long idleDuration;
  private final long endSiteId;
  private final double distance;

  protected TruckTimeline(String deviceId, String driverName, long startTimestamp, long endTimestamp,
                          long idleDuration, double distance, long startSiteId, long endSiteId,
                          long haulerId, long operatorId, long truckId) {
    super(driverName, deviceId, truckId, haulerId, operatorId);
    this.startTimestamp = startTimestamp;
    this.endTimestamp = endTimestamp;
    this.idleDuration = idleDuration;
    this.distance = distance;
    this.startSiteId = startSiteId;
    this.endSiteId = endSiteId;
  }

  protected TruckTimeline(String deviceId, String driverName, long startTimestamp, long endTimestamp,
                          long idleDuration, double distance, long startSiteId, long endSiteId,
                          long haulerId, long operatorId, long truckId, long id, long created) {
    super(driverName, deviceId, truckId, haulerId, operatorId, id, created);
    this.startTimestamp = startTimestamp;
    this.endTimestamp = endTimestamp;
    this.idleDuration = idleDuration;
    this.distance = distance;
    this.startSiteId = startSiteId;
    this.endSiteId = endSiteId;
  }

  public Date getStartDate() {
    return new Date(startTimestamp);
  }

  public Date getEndDate() {
    return new Date(endTimestamp);
  }

  public long getEndTimestamp() {
    return endTimestamp;
  }

  public long getStartTimestamp() {
    return startTimestamp;
  }

  public long getIdleDuration() {
    return idleDuration;
  }

  public double getDistance() {
    return distance;
  }

  public long getStartSiteId() {
    return startSiteId;
  }

  public long getEndSiteId() {
    return endSiteId;
  }

  /**
   * Self-typed builder: T is the concrete builder, returned through getThis() so chained calls
   * keep the subclass type. K is the timeline it builds.
   */
  public static abstract class Builder<T extends Builder<T, K>, K extends TruckTimeline> {
    /**
     * 0 means "not set"; a real timestamp of 0 is indistinguishable from it.
     */
    private static final long NO_VALUE = 0L;

    private final Site startSite;
    private final long startTimestamp;
    private final Truck truck;
    private long haulerId;
    private long operatorId;
    private Location lastLocation;
    private String driverName;

    // These fields are populated when the timeline ends
    private Site endSite;
    private long endTimestamp;

    // These fields represent rolling summary information that gets updated when new locations
    // arrive.
    private long lastDetectedActivityTimestamp = NO_VALUE;
    private double distance = 0d;
    private long idleDuration = NO_VALUE;
    private boolean ended = false;

    protected Builder(Truck currentTruck, Site startSite, String driverName, long startTimestamp,
                      long haulerId, long operatorId) {
      Preconditions.checkNotNull(currentTruck);
      // startTimestamp is a primitive long that autoboxes to non-null, so this check never fails.
      Preconditions.checkNotNull(startTimestamp);
      Preconditions.checkNotNull(startSite, "startSite should not be null.  Use Site.NO_SITE instead.");
      this.truck = currentTruck;
      this.startSite = startSite;
      this.startTimestamp = startTimestamp;
      this.haulerId = haulerId;
      this.operatorId = operatorId;
      this.driverName = driverName;
    }

    protected Builder(Truck currentTruck, Site startSite, String driverName, long haulerId, long operatorId) {
      this(currentTruck, startSite, driverName, Clock.now(), haulerId, operatorId);
    }

    public Truck getTruck() {
      return truck;
    }

    public String getDriverName() {
      return driverName;
    }

    public Site getStartSite() {
      return startSite;
    }

    public Site getEndSite() {
      return endSite;
    }

    public long getStartTimestamp() {
      return startTimestamp;
    }

    public Date getStartDate() {
      return new Date(startTimestamp);
    }

    public Date getEndDate() {
      return new Date(endTimestamp);
    }

    public double getDistance() {
      return distance;
    }

    public long getIdleDuration() {
      return idleDuration;
    }

    public Location getLastLocation() {
      return lastLocation;
    }

    public long getHaulerId() {
      return haulerId;
    }

    public long getOperatorId() {
      return operatorId;
    }

    public void setOperatorId(long operatorId) {
      this.operatorId = operatorId;
    }

    /**
     * Clears the last location and the last detected activity timestamp.
     */
    public T resetLastLocation() {
      this.lastLocation = null;
      this.lastDetectedActivityTimestamp = NO_VALUE;
      return getThis();
    }

    public TruckActivityState getLastTruckActivity() {
      return TruckActivityState.forLocation(lastLocation);
    }

    public long getLastDetectedActivityTimestamp() {
      return lastDetectedActivityTimestamp;
    }

    /**
     * Updates the distance and idle time from the given location and stores it as the last
     * location.
     */
    public synchronized T updateLocation(Location location) {
      // Distance and idle time must be computed before lastLocation is replaced, since both
      // compare against the previous location.
      Preconditions.checkNotNull(location);
      updateDistance(location);
      updateIdleTime(location);
      lastLocation = location;
      return getThis();
    }

    /**
     * Ends the timeline and uses the current timestamp as the end time.
     */
    public synchronized T end(Site endSite) {
      return end(endSite, Clock.now());
    }

    /**
     * Ends this timeline at {@code endSite} and {@code endTimestamp}.  Updates the idle time to
     * reflect the time the truck was idle between the last activity change and the last location
     * ping.
     */
    public synchronized T end(Site endSite, long endTimestamp) {
      Preconditions.checkNotNull(endSite);
      Preconditions.checkNotNull(endTimestamp);
      this.endSite = endSite;
      this.endTimestamp = endTimestamp;
      addRemainingIdleTime();
      // Set after the remaining idle time is added, so hasEnded() only turns true once the totals
      // are final.
      this.ended = true;
      return getThis();
    }

    public boolean hasEnded() {
      return ended;
    }

    protected abstract T getThis();

    public abstract K build();

    public abstract void save();

    private void updateDistance(Location location) {
      // Only moves whose new location is DRIVING add distance. Location.distanceTo returns meters.
      if (lastLocation != null
              && TruckActivityState.forLocation(location) == TruckActivityState.DRIVING) {
        // accumulate the distance
        distance += location.distanceTo(lastLocation);
      }
    }

    /**
     * The first call that has a previous location only seeds the activity timestamp from that
     * location. After that, idle time is added only on an IDLE to DRIVING switch, and time spent
     * driving is never counted.
     */
    private void updateIdleTime(Location newLocation) {

      //nothing to compare against until a previous location exists
      if (lastLocation != null) {
        //Initialize the lastDetectedActivityTimestamp to the time of lastLocation
        if (lastDetectedActivityTimestamp == NO_VALUE) {
          lastDetectedActivityTimestamp = lastLocation.getTime();
        } else {
          TruckActivityState newActivity = TruckActivityState.forLocation(newLocation);
          TruckActivityState lastActivity = TruckActivityState.forLocation(lastLocation);

          //the new activity is different from the last activity
          if (newActivity != lastActivity) {
            // Example: idle since t=1000 ms and driving at t=61000 ms adds 60000 ms.
            long durationSinceLastActivityChange = newLocation.getTime() - lastDetectedActivityTimestamp;
            lastDetectedActivityTimestamp = newLocation.getTime();

            if (newActivity == TruckActivityState.DRIVING) {
              //the truck was idle until now.  Add the elapsed time to idle duration
              idleDuration += durationSinceLastActivityChange;
            }
            //the activity change is from driving to idle so nothing to add of the idleduration
          }
        }
      }
    }

    private void addRemainingIdleTime() {
      // A null lastLocation gives UNKNOWN, so lastLocation is never dereferenced here.
      TruckActivityState currentActivity = TruckActivityState.forLocation(lastLocation);
      // Adds the trailing idle stretch up to the last ping, not up to endTimestamp. Example: idle
      // since 5000 ms with last ping at 9000 ms adds 4000 ms.
      if (currentActivity == TruckActivityState.IDLE && lastDetectedActivityTimestamp != NO_VALUE) {
        idleDuration += (lastLocation.getTime() - lastDetectedActivityTimestamp);
      }
    }
  }

}
