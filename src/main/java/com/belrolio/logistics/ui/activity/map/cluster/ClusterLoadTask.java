package com.belrolio.logistics.ui.activity.map.cluster;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.model.AveragedDetailForClustering;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.operations.MapMarkers;
import com.belrolio.logistics.operations.MarkerIconFactory;
import com.belrolio.logistics.ui.wrapper.TouchableWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the sites of a map region off the UI thread and draws them. Up to MAX_SITES sites are drawn
 * one by one; with more, the region is cut into a GRID x GRID grid and each cell holding sites is
 * drawn as one count marker at the average position of its sites.
 */
public class ClusterLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * At or below this count, the sites are loaded and drawn one by one.
     */
    private static final int MAX_SITES = 50;

    /**
     * 4 gives 16 cells, so at most 16 count markers are drawn.
     */
    private static final int GRID = 4;

    private final Context context;
    private final GoogleMap googleMap;
    private final double minLatitude;
    private final double maxLatitude;
    private final double minLongitude;
    private final double maxLongitude;

    private List<Site> sites;
    private final List<AveragedDetailForClustering> clusters = new ArrayList<>();

    /**
     * MapActivity also hands over its touch wrapper and camera position; drawing needs only the region.
     */
    public ClusterLoadTask(final Context context, final GoogleMap googleMap, final TouchableWrapper touchWrapper,
                           final CameraPosition cameraPosition, final double minLatitude, final double maxLatitude,
                           final double minLongitude, final double maxLongitude) {
        this.context = context;
        this.googleMap = googleMap;
        this.minLatitude = minLatitude;
        this.maxLatitude = maxLatitude;
        this.minLongitude = minLongitude;
        this.maxLongitude = maxLongitude;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        final SiteRepository repository = SiteRepository.getInstance();
        final AveragedDetailForClustering region = repository.getAveragedDetailInBounds(
                minLatitude, maxLatitude, minLongitude, maxLongitude);
        // One count over the whole region decides which path runs.
        if (region.getSiteCount() <= MAX_SITES) {
            // sites stays null on the grid path and clusters stays empty here, so onPostExecute
            // draws only one kind.
            sites = repository.getSitesInBounds(minLatitude, maxLatitude, minLongitude, maxLongitude);
        } else {
            // Example: latitudes 10 to 12 give a step of 0.5, so the rows span 10-10.5, 10.5-11,
            // 11-11.5 and 11.5-12.
            final double latitudeStep = (maxLatitude - minLatitude) / GRID;
            final double longitudeStep = (maxLongitude - minLongitude) / GRID;
            // Cancellation is checked once per row, so the four cell queries of a row still run
            // after a cancel.
            for (int row = 0; row < GRID && !isCancelled(); row++) {
                for (int column = 0; column < GRID; column++) {
                    final double latitude = minLatitude + row * latitudeStep;
                    final double longitude = minLongitude + column * longitudeStep;
                    // Neighbouring cells share their edge coordinates.
                    final AveragedDetailForClustering cell = repository.getAveragedDetailInBounds(
                            latitude, latitude + latitudeStep, longitude, longitude + longitudeStep);
                    // Empty cells get no marker.
                    if (cell.getSiteCount() > 0) {
                        clusters.add(cell);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Replaces the markers on the map; not called when the task was cancelled.
     */
    @Override
    protected void onPostExecute(final Void result) {
        // Removes every marker, circle and shape on the map, not only the ones this task drew.
        googleMap.clear();
        if (sites != null) {
            // Each site gets a circle, a marker and a label marker.
            for (final Site site : sites) {
                googleMap.addCircle(MapMarkers.siteCircleOptions(context, site));
                googleMap.addMarker(MapMarkers.siteMarkerOptions(site));
                googleMap.addMarker(MapMarkers.siteLabelMarkerOptions(site));
            }
        }
        for (final AveragedDetailForClustering cluster : clusters) {
            googleMap.addMarker(MarkerIconFactory.createCountMarker(cluster.getSiteCount(),
                    new LatLng(cluster.getLatitude(), cluster.getLongitude())));
        }
    }
}
