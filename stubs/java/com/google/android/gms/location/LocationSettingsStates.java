// Stand-in for Play services' LocationSettingsStates (no state is read by the app).
package com.google.android.gms.location;

public final class LocationSettingsStates {
}
