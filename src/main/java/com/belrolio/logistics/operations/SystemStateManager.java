/*
 * Persists the driver's SystemState as a key string in preferences and processes each location
 * update during a shift. Under stateLock, which ShiftActions and RouteActions also hold while they
 * change state, an update saves a Waypoint, moves the ShiftBuilder and every open RouteBuilder to
 * the new location, and logs changes between driving and idle. It compares the site containing the
 * location with the previous site to log entries and exits and to open or close SiteVisits, then
 * stores the new site as the previous one. An unknown or missing stored key reads as
 * OFF_SHIFT_OFF_ROUTE.
 */
package com.belrolio.logistics.operations;

import static com.google.common.base.Preconditions.checkNotNull;

import android.location.Location;

import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.log.DrivingTruckLog;
import com.belrolio.logistics.log.SiteTruckLog;
import com.belrolio.logistics.model.RouteBuilder;
import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.model.SiteVisit;
import com.belrolio.logistics.model.SystemState;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.model.TruckActivityState;
import com.belrolio.logistics.model.Waypoint;

import java.util.List;

public class SystemStateManager {
    /**
     * This lock is protected so that classes in the same package can hold it around multi-step
     * state changes.
     */
    protected static final Object stateLock = new Object();

    /**
     * Fetch the current system state.
     */
    public static SystemState getSystemState() {
        // A missing key reads as "", which matches no state and falls back to the default.
        return parseSystemState(PrefsStore.getStringPref("shift_state", ""));
    }

    /**
     * Reset the current system state to the default.
     */
    public static void resetSystemState() {
        SystemStateManager.setSystemState(SystemState.OFF_SHIFT_OFF_ROUTE);
    }
    /**
     * Set the current system state.
     */
    public static void setSystemState(final SystemState shiftState) {
        checkNotNull(shiftState);
        // Only the enum's key is stored, and getSystemState matches that key on read.
        PrefsStore.putStringPref("shift_state", shiftState.key);
    }

    private static void handleRestrictedSite(final Site site) {
        // Restricted sites get an extra log; entry is logged separately by the caller.
        if (site.isRestricted()) {
            SiteTruckLog.createLog(SiteTruckLog.LogType.Restricted, site);
        }
    }

    /**
     * Helper method that records a new location update for the current shift
     * and tracks site entries and exits.
     */
    public static void updateLocation(Location location) {
        // A null location is ignored, even when off shift.
        if (location == null) {
            return;
        }

        synchronized (stateLock) {
            // Unlike a null location, calling this off shift throws.
            if (!ShiftActions.isOnShift()) {
                throw new IllegalStateException("update location called while not on shift");
            }

            Truck currentTruck = TruckRepository.getInstance().getCurrentTruck();

            SiteRepository repo = SiteRepository.getInstance();
            // Outside every site this is Site.NO_SITE rather than null, and endShift resets the
            // previous site to NO_SITE, so the equals calls below always have a non-null receiver.
            Site currentSite = repo.findSiteContaining(location);
            Site previousSite = repo.getPreviousSite();

            if (currentTruck != null) {
                new Waypoint(currentTruck, currentSite, previousSite, location,
                        SystemStateManager.getSystemState()).save();
            }

            final ShiftBuilder shiftBuilder = ShiftBuilder.getInstance();

            // The activity is read before and after the update, because the transition between the
            // two decides the log.
            final TruckActivityState previousActivity = shiftBuilder.getLastTruckActivity();
            shiftBuilder.updateLocation(location).save();

            final TruckActivityState currentActivity = shiftBuilder.getLastTruckActivity();

            final boolean wasIdle = previousActivity == TruckActivityState.IDLE;
            final boolean wasActive = previousActivity == TruckActivityState.DRIVING;
            final boolean isIdle = currentActivity == TruckActivityState.IDLE;
            final boolean isActive = currentActivity == TruckActivityState.DRIVING;
            // Only a change into DRIVING or into IDLE is logged; for example IDLE to DRIVING logs
            // START_ACTIVE. A repeat of the same activity, or a change to any other activity
            // value, logs nothing.
            if (!wasActive && isActive) {
                DrivingTruckLog.createLog(DrivingTruckLog.LogType.START_ACTIVE);
            } else if (!wasIdle && isIdle) {
                DrivingTruckLog.createLog(DrivingTruckLog.LogType.START_IDLE);
            }

            if (RouteActions.isOnRoute()) {
                List<RouteBuilder> builders = RouteBuilder.getInstances();
                for (RouteBuilder routeBuilder : builders) {
                    routeBuilder.updateLocation(location);
                }
                // The updated builders are saved together after each has moved.
                RouteBuilder.update(builders);
            }

            // Three cases follow: from no site into a site, from a site to no site, and from one
            // site straight into another. An unchanged site skips them all.
            if (!previousSite.equals(currentSite)) {
                // Site has changed
                boolean leftNoSite = previousSite.equals(Site.NO_SITE);
                boolean enteredNoSite = currentSite.equals(Site.NO_SITE);
                if (leftNoSite) {
                    // Entered a site from no site.
                    handleRestrictedSite(currentSite);
                    // Enter new site.
                    SiteTruckLog.createLog(SiteTruckLog.LogType.SiteEntry, currentSite);
                    // A new visit is opened for the truck and shift at the entered site.
                    SiteVisit.create(currentTruck, ShiftBuilder.getInstance(), currentSite).save();
                } else if (enteredNoSite) {
                    // Left previous site.
                    SiteTruckLog.createLog(SiteTruckLog.LogType.SiteExit, previousSite);
                    SiteVisit currentSiteVisit = SiteVisit.getCurrentSiteVisit();
                    if (null != currentSiteVisit) {
                        currentSiteVisit.end();
                    }
                } else {
                    // Left a site and entered another.
                    SiteTruckLog.createLog(SiteTruckLog.LogType.SiteExit, previousSite);
                    SiteVisit currentSiteVisit = SiteVisit.getCurrentSiteVisit();
                    if (null != currentSiteVisit) {
                        currentSiteVisit.end();
                    }
                    // Have now left site. Enter new site.
                    handleRestrictedSite(currentSite);
                    SiteTruckLog.createLog(SiteTruckLog.LogType.SiteEntry, currentSite);
                    SiteVisit.create(currentTruck, ShiftBuilder.getInstance(), currentSite).save();
                }
            }
            // The previous site is updated on every call, including when the site did not change.
            SiteRepository.getInstance().setPreviousSite(currentSite);
        }
    }

    /**
     * A linear scan over the enum values, matching on the stored key.
     */
    private static SystemState parseSystemState(String key) {
        for (SystemState state : SystemState.values()) {
            if (state.key.equals(key)) {
                return state;
            }
        }

        // Ensure there is a useable default.
        return SystemState.OFF_SHIFT_OFF_ROUTE;
    }
}
