// Stand-in for Play services' SettingsApi: the settings are satisfied when the GPS provider is on.
package com.google.android.gms.location;

import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        // The request is ignored, and SETTINGS_CHANGE_UNAVAILABLE, which Play services can return,
        // never comes.
        final boolean gpsOn = FusedLocationProviderApi.manager(client).isProviderEnabled(LocationManager.GPS_PROVIDER);
        return new PendingResult<>(new LocationSettingsResult(new Status(gpsOn
                ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED)));
    }
}
