/*
 * Tracks the device's position while a truck is on shift. Each handled intent publishes the
 * service as a static instance, goes foreground when a current truck exists, registers local
 * receivers for shift end and restart, and connects a fused-location client. Once connected, the
 * client's last known fix is saved if accurate, and high-accuracy updates are requested every few
 * seconds; if fine location permission is missing, an alert notification is posted instead. Each
 * update refreshes the static fix time, counts runs of inaccurate fixes toward a rate-limited log
 * entry, saves the fix when tracking is active, and starts an upload when the last one is overdue.
 */
package com.belrolio.logistics.background;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.belrolio.logistics.R;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.log.DrivingTruckLog;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.PermissionUtils;
import com.belrolio.logistics.operations.ShiftActions;
import com.belrolio.logistics.operations.SystemStateManager;
import com.belrolio.logistics.ui.activity.map.MapActivity;
import com.belrolio.logistics.ui.util.Clock;
import com.belrolio.logistics.ui.util.NotificationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocationService extends WorkerService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = LocationService.class.getSimpleName();
    /**
     * Assigned in onHandleIntent, so it stays null until the first intent is handled.
     */
    public static LocationService instance;
    /**
     * 2 * 60 + 30 seconds converted to milliseconds gives 150000 ms, the grace period after the
     * last upload before checkUploadOverdue starts another.
     */
    private static final long uploadTimeoutMillis = TimeUnit.MILLISECONDS.convert(2 * 60 + 30, TimeUnit.SECONDS);
    /**
     * Starts two minutes in the past, so the three-minute limit in recordLocation lets a first
     * low-accuracy log through once a minute has passed since class load (now - (t0 - 120000) >
     * 180000 means now - t0 > 60000).
     */
    private static long lastAccuracyLogTime = Clock.now() - (2 * 60 * 1000);
    /**
     * Static and refreshed on every fix, so getLastLocationTime reports the newest update; before
     * any fix it holds the class load time.
     */
    private static long lastLocationTime = Clock.now();
    private GoogleApiClient apiClient;
    private Location lastLocation;
    /**
     * On the end-shift broadcast, stops updates to this listener and drops the foreground
     * notification before stopping the service; onDestroy then releases the receivers and the
     * client.
     */
    private BroadcastReceiver endShiftReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (apiClient != null && apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, LocationService.this);
            }

            stopForeground(true);
            stopSelf();
        }
    };
    /**
     * Holds consecutive inaccurate fixes since the last accurate one or the last log entry; only
     * recordLocation changes it.
     */
    private List<Location> lowAccuracyLocations = new ArrayList<>();
    /**
     * Rebuilds the client on the restart broadcast; releasing first stops updates from the old
     * client, so two clients never feed this listener at once.
     */
    private BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            releaseClient();
            apiClient = new GoogleApiClient.Builder(LocationService.this)
                    .addConnectionCallbacks(LocationService.this)
                    .addOnConnectionFailedListener(LocationService.this)
                    .addApi(LocationServices.API)
                    .build();
            apiClient.connect();
        }
    };


    public LocationService() {
        super("LocationService");
    }

    public static LocationService getInstance() {
        return instance;
    }

    public static long getLastLocationTime() {
        return lastLocationTime;
    }

    /**
     * Accuracy is the radius in metres reported with the fix, and only values below 30 count, so
     * exactly 30.0 fails; a null fix throws through the precondition check.
     */
    public static boolean isAccurate(Location location) {
        com.google.common.base.Preconditions.checkNotNull(location);
        return location.getAccuracy() < 30.0f;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // This local shadows the field; the field is set only through saveLocation, and only when
        // tracking is active.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            if (isAccurate(lastLocation)) {
                saveLocation(lastLocation);
            }
        }

        // Without fine location permission no updates are requested, so onLocationChanged never
        // runs for this client and only the alert with id 3100 is shown.
        if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, createLocationRequest(), this);
        } else {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(3100, NotificationHelper.createAlertNotification(this));
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "connection failed " + connectionResult.toString());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "connection suspended " + cause);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The timestamp is taken before any filtering, so even an inaccurate or unsaved fix counts
        // as recent.
        lastLocationTime = Clock.now();
        // Unlike in onConnected, updates are saved whatever their accuracy; recordLocation only
        // tracks accuracy for logging.
        recordLocation(location);
        saveLocation(location);
        checkUploadOverdue();
    }

    /**
     * Publishes this object through the static instance, registers both receivers once and
     * connects a new client in place of the last one on every intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        instance = this;

        // PendingIntent to launch activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MapActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Truck truck = TruckRepository.getInstance().getCurrentTruck();
        if (truck != null) {
            // start self as a foreground service
            Notification notification = new NotificationCompat.Builder(this)
                    .setColor(ContextCompat.getColor(this, R.color.belrolio_primary))
                    .setContentTitle(getString(R.string.title_on_shift) + truck.getTruckName())
                    .setContentText(getString(R.string.text_notification_body))
                    .setSmallIcon(R.drawable.ic_wheel_white)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build();
            // Without a current truck no foreground notification is posted, but the receivers and
            // the client below are still set up.
            startForeground(101, notification);
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // A later intent registers each receiver again in place of its earlier registration.
        broadcastManager.unregisterReceiver(endShiftReceiver);
        broadcastManager.registerReceiver(endShiftReceiver, new IntentFilter("com.belrolio.logistics.action.END_SHIFT"));

        // resetting the apiClient when a restart is requested.
        broadcastManager.unregisterReceiver(restartReceiver);
        broadcastManager.registerReceiver(restartReceiver, new IntentFilter("com.belrolio.logistics.action.LOCATION_SERVICE_RESTART"));

        // Releases any client left from an earlier intent before replacing it, so only the newest
        // client delivers updates to this listener.
        releaseClient();
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        apiClient.connect();
    }

    /**
     * Lets go of both receivers and the client, so a stopped service hears no more broadcasts or
     * fixes.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(endShiftReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(restartReceiver);
        releaseClient();
        super.onDestroy();
    }

    /**
     * Removes the updates of a connected client and disconnects it.
     */
    private void releaseClient() {
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
    }

    private void recordLocation(Location location) {
        if (location != null) {
            if (isAccurate(location)) {
                lowAccuracyLocations.clear();
            } else {
                lowAccuracyLocations.add(location);
                // A log needs more than 10 inaccurate fixes in a row and more than three minutes
                // since the last log. At 3000 ms intervals the eleventh bad fix arrives about 33 s
                // into a run, and it is logged only if the previous log is over 180 s old;
                // otherwise the list keeps growing until an accurate fix clears it.
                if(lowAccuracyLocations.size() > 10 && Clock.now() - lastAccuracyLogTime > (3 * 60 * 1000)) {
                    DrivingTruckLog.createLog(DrivingTruckLog.LogType.GPS_LOW_ACCURACY);
                    lastAccuracyLogTime = Clock.now();
                    // Clearing after a log means another eleven inaccurate fixes are needed before
                    // the next entry.
                    lowAccuracyLocations.clear();
                }
            }
        }
    }

    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // Fixes are requested every 3 s and accepted as often as every 2 s, at the highest
        // accuracy priority.
        locationRequest.setInterval(3000L);
        locationRequest.setFastestInterval(2000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    private void checkUploadOverdue() {
        long lastDate = UploadDataService.getLastUploadDate().getTime();
        // With the last upload at t = 0, any fix after t = 150000 ms starts the upload service,
        // and so does every later fix until the upload date moves forward.
        if (Clock.now() > (lastDate + uploadTimeoutMillis)) {
            startService(new Intent(this, UploadDataService.class));

            Truck truck = TruckRepository.getInstance().getCurrentTruck();
            // The report is recorded only when a current truck exists, because its message reads
            // the truck name.
            if (truck != null)
                com.crashlytics.android.Crashlytics.logException(new UploadTimeoutException(truck));
        }
    }

    /**
     * Tracking needs both a current truck and an active shift; saveLocation drops fixes otherwise.
     */
    private boolean isTrackingActive() {
        return TruckRepository.getInstance().getCurrentTruck() != null
                && ShiftActions.isOnShift();
    }

    private void saveLocation(Location location) {
        if (location != null && isTrackingActive()) {
            SystemStateManager.updateLocation(location);
            // lastLocation keeps the previous saved fix when tracking is inactive or the fix is
            // null.
            lastLocation = location;
        }
    }

    // Reported when uploads are overdue.
    private static class UploadTimeoutException extends Throwable {
        private final Truck truck;

        private UploadTimeoutException(Truck truck) {
            this.truck = truck;
        }

        @Override
        public String getMessage() {
            return truck.getTruckName() + " did not call UploadDataService within 5 minutes.";
        }
    }
}
