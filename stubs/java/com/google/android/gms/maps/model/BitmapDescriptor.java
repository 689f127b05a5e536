// Stand-in for the maps BitmapDescriptor: a marker image (not drawn here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {}
