/*
 * Checks through Play services whether the location settings allow a high-accuracy request and
 * acts on the asynchronous answer. Only SUCCESS reaches the SettingsSatisfiedListener; a fixable
 * state launches the system resolution dialog on the activity with request code 1000, whose
 * outcome goes to that activity rather than the listener, and an unchangeable state shows the
 * app's own dialog and reports an exception to Crashlytics and Firebase Crash.
 */
package com.belrolio.logistics.operations;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.crash.FirebaseCrash;
import com.belrolio.logistics.ui.util.DialogHelper;

public class LocationSettingsHelper {
  public interface SettingsSatisfiedListener {
    void onSettingsSatisfied();
  }
  public interface LocationReadyListener {
    void onLocationReady();
  }

  public static void requestLocationSettings(Activity activity,
      GoogleApiClient googleApiClient, SettingsSatisfiedListener listener) {
    LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true);

    // The check returns at once; the callback runs later, so the activity and listener captured
    // here are used after this method has returned.
    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
        googleApiClient, builder.build());
    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
      @Override
      public void onResult(LocationSettingsResult locationSettingsResult) {
        Status status = locationSettingsResult.getStatus();
        locationSettingsResult.getLocationSettingsStates();
        // Status codes other than the three below are ignored, and the listener is not called for
        // them.
        switch (status.getStatusCode()) {
          case LocationSettingsStatusCodes.SUCCESS:
            // All location settings are satisfied.
            listener.onSettingsSatisfied();
            break;
          // The user's choice arrives in the activity's onActivityResult under request code 1000;
          // if sending the intent fails, nothing further happens.
          case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
            // Location settings are not satisfied, but this can be fixed by showing
            // the user a dialog
            try {
              // Show the dialog by calling startResolutionForResult to allow the user
              // to update location settings
              status.startResolutionForResult(activity, 1000);
            } catch (IntentSender.SendIntentException e) {
              // Ignore the error
            }
            break;
          case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
            // Location settings are not satisfied and cannot be changed from the app
            DialogHelper.showLocationRequiredDialog(activity);
            // Built only for reporting and never thrown.
            Exception e = new Exception("User not able to enable gps within the app due to settings"
                + " change unavailable status received.");
            com.crashlytics.android.Crashlytics.logException(e);
            FirebaseCrash.report(e);
            break;
        }
      }
    });
  }
}
