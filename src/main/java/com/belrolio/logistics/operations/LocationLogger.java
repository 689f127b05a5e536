/*
 * Reports a location fix more than one minute old as a HealthCheckException to Crashlytics and
 * Firebase Crash, attaching latitude, longitude and accuracy as a log string; null or fresh
 * locations are ignored.
 */
package com.belrolio.logistics.operations;

import android.location.Location;
import android.os.SystemClock;

import com.google.firebase.crash.FirebaseCrash;
import com.belrolio.logistics.background.HealthCheckService;

public class LocationLogger {

  /**
   * 60 × 1000 × 1,000,000 = 60,000,000,000 nanoseconds.
   */
  private static final long ONE_MINUTE_NANOS = 60L * 1000L * 1000_000L;

  public static void logStaleLocation(Location location) {
    if (location != null) {
      // Both times come from the elapsed-realtime clock since boot, so wall-clock changes do not
      // affect the age.
      long elapsedNanos = SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
      if (elapsedNanos > ONE_MINUTE_NANOS) {
        String locationDebugMessage = "Lat: " + location.getLatitude()
            + " Lng: " + location.getLongitude()
            + " Accuracy: " + location.getAccuracy();
        Exception e = new HealthCheckService.HealthCheckException("Location failed to update");
        com.crashlytics.android.Crashlytics.setString("Location", locationDebugMessage);
        com.crashlytics.android.Crashlytics.logException(e);
        FirebaseCrash.log(locationDebugMessage);
        FirebaseCrash.report(e);
      }
    }
  }
}
