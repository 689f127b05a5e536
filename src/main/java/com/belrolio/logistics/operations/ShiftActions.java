/*
 * Starts and ends a driver's shift for a truck. Under SystemStateManager.stateLock it flips the
 * on-shift half of SystemState while keeping the route half, so an open route survives across a
 * shift boundary. Starting a shift sets the current truck, saves a new ShiftBuilder, refreshes the
 * device's push token, schedules warning and end-of-shift alarms, and can start the background
 * services. Ending a shift completes the current job, finishes the ShiftBuilder and any site
 * visit, writes a final Waypoint, cancels the alarms using the same actions and request codes, and
 * resets the operator and previous site.
 */
package com.belrolio.logistics.operations;

import static com.google.common.base.Preconditions.checkNotNull;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.background.LocationService;
import com.belrolio.logistics.background.PostDeviceInformationService;
import com.belrolio.logistics.background.UploadDataService;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.log.DrivingTruckLog;
import com.belrolio.logistics.model.Account;
import com.belrolio.logistics.model.Device;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.RouteBuilder;
import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.model.SiteVisit;
import com.belrolio.logistics.model.SystemState;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.model.Waypoint;
import com.belrolio.logistics.ui.util.Clock;

import java.util.List;

public class ShiftActions {

    /**
     * Ends the shift at the last known location.
     */
    public static void endShiftAtLastLocation() {
        // The shift builder keeps the most recent location from location updates.
        final Location lastLocation = ShiftBuilder.getInstance().getLastLocation();
        // Outside every site this is Site.NO_SITE, never null, so endShift's null check holds.
        endShift(SiteRepository.getInstance().findSiteContaining(lastLocation), lastLocation);
    }

    /**
     * Helper method that ends the current shift with the given end site and end location.
     */
    public static void endShift(Site site, Location location) {
        // Delegates with uploading on.
        endShiftWithUpload(site, location, true);
    }

    /**
     * Same as above, with the option to skip the data upload.
     */
    public static void endShiftWithUpload(Site site, Location location, boolean upload) {
        checkNotNull(site);
        checkNotNull(location);

        synchronized (SystemStateManager.stateLock) {
            // END_SHIFT is logged here, while still on shift; the second call below comes after
            // the state is off shift and records nothing.
            DrivingTruckLog.createLog(DrivingTruckLog.LogType.END_SHIFT);

            final SystemState systemState = SystemStateManager.getSystemState();
            // On-shift states move to the matching off-shift state and keep the route half. Ending
            // a shift that is already off shift throws, after the first END_SHIFT log has been
            // written.
            switch (systemState) {
                case ON_SHIFT_OFF_ROUTE:
                    SystemStateManager.setSystemState(SystemState.OFF_SHIFT_OFF_ROUTE);
                    break;
                case ON_SHIFT_ON_ROUTE:
                    SystemStateManager.setSystemState(SystemState.OFF_SHIFT_ON_ROUTE);
                    break;
                case OFF_SHIFT_OFF_ROUTE:
                case OFF_SHIFT_ON_ROUTE:
                default:
                    throw new IllegalStateException("called endShift while off shift");
            }

            // The current job, if there is one, is completed as the shift ends.
            final Job job = JobDao.getInstance().getCurrentJob();
            if (!job.equals(Job.NO_JOB)) {
                JobUtils.completeJob(job);
            }

            // Reset the last location of every route builder.
            if (RouteActions.isOnRoute()) {
                final List<RouteBuilder> builders = RouteBuilder.getInstances();
                for (RouteBuilder routeBuilder : builders) {
                    routeBuilder.resetLastLocation();
                }
            }

            // The driver and operator are read before the ShiftBuilder is ended, because the final
            // Waypoint needs them.
            final String driverName = ShiftBuilder.getInstance().getDriverName();
            final long operatorAccountId = ShiftBuilder.getInstance().getOperatorId();

            final Truck truck = TruckRepository.getInstance().getCurrentTruck();
            // The current truck is cleared and remembered as the previous truck.
            TruckRepository.getInstance().setCurrentTruck(null);
            TruckRepository.getInstance().setPreviousTruck(truck);

            DrivingTruckLog.createLog(DrivingTruckLog.LogType.END_SHIFT);

            ShiftBuilder.getInstance().end(site).build().save();

            SiteVisit currentVisit = SiteVisit.getCurrentSiteVisit();
            if (null != currentVisit) {
                currentVisit.end();
            }

            // Read before the previous site is reset to NO_SITE at the end of this block.
            Site prevSite = SiteRepository.getInstance().getPreviousSite();

            // The final Waypoint uses the new off-shift state and passes false as its last
            // argument.
            if (truck != null) {
                new Waypoint(truck, site, prevSite, location,
                        SystemStateManager.getSystemState(), driverName, operatorAccountId, false).save();
            }

            // The same actions and request codes as scheduleShiftAlarms, so the PendingIntents
            // match and the pending alarms are removed.
            cancelShiftAlarms();

            if (upload) {
                final Context context = ShaleApplication.getInstance();
                context.startService(new Intent(context, UploadDataService.class));
                final Intent end = new Intent("com.belrolio.logistics.action.END_SHIFT");
                end.putExtra("FORCE_RELOAD_MARKERS", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(end);
            }

            // Resetting the previous site to NO_SITE makes the next shift's first location update
            // inside a site count as a site entry in SystemStateManager.updateLocation.
            AccountDao.getInstance().setCurrentOperator(Account.NO_ACCOUNT_OPERATOR);
            SiteRepository.getInstance().setPreviousSite(Site.NO_SITE);
        }

        // Cancel warnings when shift ended.
        ((NotificationManager) ShaleApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(303);
    }

    /**
     * Convenience method. True if on shift.
     */
    public static boolean isOnShift() {
        // Delegates to the persisted SystemState.
        return SystemStateManager.getSystemState().isOnShift();
    }

    /**
     * Helper method that starts a new shift with the given truck, site
     * and driver.
     */
    public static void startShift(Truck truck, Site site, String driverName,
            Location location) {
        // Delegates with uploading on.
        startShiftWithUpload(truck, site, driverName, location, true);
    }

    private static void cancelShiftAlarms() {
        final Context context = ShaleApplication.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createShiftAlarmIntent(context,
                "com.belrolio.logistics.background.action.WARN_END_SHIFT", 192740));
        alarmManager.cancel(createShiftAlarmIntent(context,
                "com.belrolio.logistics.background.action.END_SHIFT", 9287412));
    }

    private static PendingIntent createShiftAlarmIntent(
            Context context, String action, int requestCode) {
        // AlarmManager matches alarms by intent action and request code, so set and cancel must
        // build the same pair.
        return PendingIntent.getBroadcast(context, requestCode, new Intent(action), 0);
    }

    private static void startShiftWithUpload(Truck truck, Site site, String driverName,
            Location location, boolean upload) {
        // All four arguments must be non-null; the hauler id is read before the lock.
        checkNotNull(truck);
        checkNotNull(site);
        checkNotNull(driverName);
        checkNotNull(location);
        final long haulerAccountId = AccountDao.getInstance().getCurrentHauler().getId();

        synchronized(SystemStateManager.stateLock) {
            final SystemState systemState = SystemStateManager.getSystemState();
            // This is the reverse of endShift: off-shift states move to the matching on-shift
            // state, and starting a shift while already on shift throws.
            switch (systemState) {
                case OFF_SHIFT_OFF_ROUTE:
                    SystemStateManager.setSystemState(SystemState.ON_SHIFT_OFF_ROUTE);
                    break;
                case OFF_SHIFT_ON_ROUTE:
                    SystemStateManager.setSystemState(SystemState.ON_SHIFT_ON_ROUTE);
                    break;
                case ON_SHIFT_OFF_ROUTE:
                case ON_SHIFT_ON_ROUTE:
                default:
                    throw new IllegalStateException("called startShift while on shift");
            }

            // The truck is made current before the ShiftBuilder is created and saved.
            TruckRepository.getInstance().setCurrentTruck(truck);

            // The new ShiftBuilder takes the current operator id and starts from the given
            // location.
            new ShiftBuilder(truck, site, driverName, haulerAccountId,
                    AccountDao.getInstance().getCurrentOperatorId())
                    .updateLocation(location).save();

            DrivingTruckLog.createLog(DrivingTruckLog.LogType.START_SHIFT);

            // When a route was left open across the shift break, the truck is marked non-empty
            // again.
            if (RouteActions.isOnRoute()) {
                ShiftBuilder.getInstance().setEmpty(false).save();
            }

            // The device record gets the current Firebase push token before device information is
            // posted.
            Device current = DeviceUtils.getCurrentDevice();
            current.setPushNotificationId(FirebaseInstanceId.getInstance().getToken());
            DeviceUtils.setCurrentDevice(current);
            PostDeviceInformationService.startPosting();

            Crashlytics.setString("truck", truck.getTruckName());
            Crashlytics.setString("device", truck.getDeviceId());

            final long shiftStartMillis = Clock.now();
            scheduleShiftAlarms(shiftStartMillis);

            // Start the remaining services.
            if (upload) {
                final Context context = ShaleApplication.getInstance();
                context.startService(new Intent(context, LocationService.class));
                context.startService(new Intent(context, PostDeviceInformationService.class));
                context.startService(new Intent(context, UploadDataService.class));
                final Intent start = new Intent("com.belrolio.logistics.action.START_SHIFT");
                start.putExtra("FORCE_RELOAD_MARKERS", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(start);
            }
        }
    }

    /**
     * Both alarms use RTC_WAKEUP, so they fire on wall-clock time and wake the device. Setting an
     * alarm with a matching PendingIntent replaces the earlier one. Example: 54,000,000 ms is 15 ×
     * 3,600,000 ms, and 57,600,000 ms is 16 hours.
     */
    public static void scheduleShiftAlarms(final long shiftStartMillis) {
        final Context context = ShaleApplication.getInstance();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Warning 15 hours after shift start.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                shiftStartMillis + 54000000L,
                createShiftAlarmIntent(context, "com.belrolio.logistics.background.action.WARN_END_SHIFT",
                        192740));
        // End of shift 16 hours after shift start.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                shiftStartMillis + 57600000L,
                createShiftAlarmIntent(context, "com.belrolio.logistics.background.action.END_SHIFT",
                        9287412));
    }
}
