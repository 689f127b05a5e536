// Stand-in for the maps Circle: a circle added to a GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;

    public Circle(CircleOptions options) {
        center = options.center;
    }

    public LatLng getCenter() {
        return center;
    }
}
