/*
 * Runs background health checks during a shift, one pass per started intent on the IntentService
 * worker thread. A pass starts LocationService if it is not running and asks for a location
 * service restart through a local broadcast when the last fix is over 20 seconds old. It also
 * shows or clears notices for location mode (ID 201) and battery saver (ID 202). Each shown notice
 * is paired with a local broadcast so in-app screens can react, and the cancel calls use the same
 * IDs so a notice disappears once its condition clears.
 */
package com.belrolio.logistics.background;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.firebase.crash.FirebaseCrash;
import com.belrolio.logistics.R;
import com.belrolio.logistics.operations.ShiftActions;
import com.belrolio.logistics.ui.util.Clock;

public class HealthCheckService extends IntentService {

    /**
     * Carries a message for non-fatal crash reports; it is built and reported, never thrown, and a
     * null message fails at construction with a NullPointerException from checkNotNull.
     */
    public static class HealthCheckException extends Exception {
        private final String message;

        public HealthCheckException(final String message) {
            Preconditions.checkNotNull(message);
            this.message = message;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }


    private static final String TAG = HealthCheckService.class.getSimpleName();

    public HealthCheckService() {
        // The name given to IntentService labels its worker thread.
        super("CheckSettings");
    }

    /**
     * Only high accuracy mode counts as on, so battery saving or device-only modes return false;
     * if the setting cannot be read, the error is logged and reported and the result stays false,
     * which leads to the location notice.
     */
    private boolean isLocationModeOn() {
        boolean result = false;
        try {
            final int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            result = locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "", e);
            com.crashlytics.android.Crashlytics.logException(e);
            FirebaseCrash.report(e);
        }
        return result;
    }

    private boolean isPowerSaveActive() {
        // isPowerSaveMode needs API 21, so older devices report no power saving and never get the
        // battery saver notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            return powerManager.isPowerSaveMode();
        } else {
            return false;
        }
    }

    private boolean isLocationStale() {
        final long currentTime = Clock.now();
        final long lastLocationTime = LocationService.getLastLocationTime();

        // For example, a last fix at 100000 ms and a clock reading of 125000 ms give a diff of
        // 25000, above the 20000 ms limit, so the location is stale.
        final long diff = currentTime - lastLocationTime;

        return diff > 20000; //if 20s has past since the last location update; then consider it stale.
    }

    /**
     * Scans every running service reported by ActivityManager, with Integer.MAX_VALUE lifting the
     * count limit, and matches by fully qualified class name.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void showBatterySaverNotification() {
        // Both notices use request code 0, but their intents carry different actions, so each gets
        // its own PendingIntent and FLAG_UPDATE_CURRENT only refreshes its own.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this,
                        0,
                        new Intent("android.settings.BATTERY_SAVER_SETTINGS"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_battery)
                        .setColor(ContextCompat.getColor(this,R.color.belrolio_primary))
                        .setContentTitle(getString(R.string.dialog_battery_saver_title))
                        .setContentText(getString(R.string.notification_battery_saver_content))
                        .setContentIntent(pendingIntent);

        int notificationId = 202;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    private void showLocationNotification() {
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this,
                        0,
                        new Intent("android.settings.LOCATION_SOURCE_SETTINGS"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_location)
                .setColor(ContextCompat.getColor(this,R.color.belrolio_primary))
                .setContentTitle(getString(R.string.dialog_location_mode_title))
                .setContentText(getString(R.string.notification_location_mode_content))
                .setContentIntent(pendingIntent);

        int notificationId = 201;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Off shift the whole pass is skipped, leaving any posted notices as they were.
        if (ShiftActions.isOnShift()) {
            if (!isServiceRunning(LocationService.class)) {
                startService(new Intent(this, LocationService.class));
            }
            if (isLocationStale()) {
                // The restart request goes through LocalBroadcastManager, so only receivers in
                // this process see it; the exception object is only reported, not thrown, so the
                // pass continues with the settings checks.
                Intent resetIntent = new Intent("com.belrolio.logistics.action.LOCATION_SERVICE_RESTART");
                LocalBroadcastManager.getInstance(this).sendBroadcast(resetIntent);
                HealthCheckException exception = new HealthCheckException("Background Location Service Restarted");
                com.crashlytics.android.Crashlytics.logException(exception);
                FirebaseCrash.report(exception);
            }

            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (isLocationModeOn()) {
                notificationManager.cancel(201);
            } else {
                showLocationNotification();
                final Intent locationIntent = new Intent("com.belrolio.logistics.background.action.SHOW_LOCATION_SETTINGS");
                LocalBroadcastManager.getInstance(this).sendBroadcast(locationIntent);
            }
            if (isPowerSaveActive()) {
                showBatterySaverNotification();
                final Intent saverIntent = new Intent("com.belrolio.logistics.background.action.SHOW_BATTERY_SAVER_SETTINGS");
                LocalBroadcastManager.getInstance(this).sendBroadcast(saverIntent);
            } else {
                notificationManager.cancel(202);
            }
        }
    }
}
