// Stand-in for the maps Projection: the shown area follows from camera target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    /**
     * Assumes a 360 x 640 dp map view; the world is 256 * 2^zoom dp wide, and a degree of
     * latitude is shorter by cos(latitude).
     */
    public VisibleRegion getVisibleRegion() {
        final double degreesPerDp = 360.0 / (256.0 * Math.pow(2.0, camera.zoom));
        final double halfLng = 180.0 * degreesPerDp;
        final double halfLat = 320.0 * degreesPerDp * Math.cos(Math.toRadians(camera.target.latitude));
        final LatLng sw = new LatLng(camera.target.latitude - halfLat, camera.target.longitude - halfLng);
        final LatLng ne = new LatLng(camera.target.latitude + halfLat, camera.target.longitude + halfLng);
        return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude),
                new LatLng(ne.latitude, sw.longitude), ne, new LatLngBounds(sw, ne));
    }
}
