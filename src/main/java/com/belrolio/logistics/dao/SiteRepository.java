/*
 * Keeps sites in the local "sites" table and answers map and location lookups over them. download
 * fetches one page from the site API. During the first load it also keeps total and received
 * counts in shared preferences and broadcasts them as progress. The lookups build SQL over a
 * latitude/longitude box, and while on shift with an operator selected they limit rows to the
 * current hauler and operator accounts. findSiteContaining and findNearbySites take the box rows
 * from getSitesNear and refine them by distance to each site's centre.
 */
package com.belrolio.logistics.dao;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.common.collect.ComparisonChain;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.api.serviceinterface.SiteApiService;
import com.belrolio.logistics.background.LoadSitesService;
import com.belrolio.logistics.model.Account;
import com.belrolio.logistics.model.AveragedDetailForClustering;
import com.belrolio.logistics.model.Model;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.operations.ErrorReporter;
import com.belrolio.logistics.operations.ShiftActions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Headers;
import retrofit2.Response;

import static android.content.Context.MODE_PRIVATE;

public class SiteRepository extends ModelTable<Site> {

    public static final String LOG_TAG = SiteRepository.class.getName();
    private static SiteRepository instance;

    /**
     * Filled by Injector during the constructor through SiteRepository_MembersInjector, and null
     * before that call, so download needs a finished instance.
     */
    @Inject
    SiteApiService siteApi;


    /**
     * Public, so instances besides the singleton can exist; each runs its own injection.
     */
    public SiteRepository() {
        super("sites", DatabaseSchema.Sites.CREATE_TABLE_SQL, DatabaseSchema.Sites.SiteColumns.ID.getColumnName(), DatabaseSchema.Sites.SiteColumns.getAllColumnNames());
        // Must follow super(...), and siteApi is unset until it returns.
        Injector.getApiComponent().inject(this);

    }

    /**
     * Lazy singleton, synchronized, so two threads calling this first share one instance and
     * injection runs once.
     */
    public static synchronized SiteRepository getInstance() {
        if (instance == null) {
            instance = new SiteRepository();
        }
        return instance;
    }
    @Override
    public Site fromCursor(Cursor c) {
        return toSite(c);
    }
    @Override
    public List<Site> download(int offset, long lastUpdated, int limit) {

        // Stays null when the response is unsuccessful or the call throws, so callers get null
        // rather than an empty list on failure.
        List<Site> sites = null;
        try {
            Response<List<Site>> sitesResponse = siteApi.getSites(offset, limit, lastUpdated).execute();
            if (sitesResponse.isSuccessful()) {
                // The total is read from preferences first, and only a stored 0 makes the header
                // value get parsed and saved. The first page that carries a count fixes the total,
                // e.g. a header of 250 is saved once and later pages reuse 250.
                int total = getTotalCount();
                if (total == 0) {
                    total = parseTotalCount(sitesResponse.headers());
                    saveTotalCount(total);
                }
                sites = sitesResponse.body();

                // Counts are kept only until LoadSitesService reports the sites loaded. Page sizes
                // accumulate: 0 stored plus 100 received saves 100, and the next page of 100 saves
                // 200.
                if (!LoadSitesService.isSitesLoaded()) {
                    int received = sites.size() + getReceivedCount();
                    saveReceivedCount(received);
                    // Progress is sent only once a total is known. Received is read back after
                    // saving, so listeners see e.g. 200 of 250.
                    if (total > 0) {
                        LocalBroadcastManager.getInstance(ShaleApplication.getInstance()).
                                sendBroadcast(new Intent("some_sites_fetched_action")
                                        .putExtra("site_total_count", total)
                                        .putExtra("site_received_count", getReceivedCount()));
                    }
                }

            } else {
                // The error body is reported and sites stays null.
                ErrorReporter.reportErrorBody(LOG_TAG, sitesResponse);
            }
        } catch (IOException e) {
            // Network failure is logged locally and to Crashlytics, and null is returned.
            Log.e(LOG_TAG, "Error downloading Sites.", e);
            com.crashlytics.android.Crashlytics.log("Error downloading Sites.");
            com.crashlytics.android.Crashlytics.logException(e);
        }

        return sites;
    }

    public Site getPreviousSite() {
        // Reads the stored id and passes Site.NO_SITE as the fallback for getOrDefault.
        return getOrDefault(getLongPref("previous_site"), Site.NO_SITE);
    }

    public void setPreviousSite(Site site) {
        // Only the id is stored; getPreviousSite reads the site back from the table.
        setLongPref("previous_site", site.getId());
    }

    @SuppressWarnings("ConstantConditions")
    public Site findSiteContaining(Location testLocation) {
        com.google.common.base.Preconditions.checkNotNull(testLocation);
        /*
         * Query over a circular area (need to convert to degrees of latitude)
         * If found, is it contained in the intersection with the longitude area?
         * If yes, is it nearer than the previous best result?
         */
        List<Site> result = getInstance().getSitesNear(testLocation, queryMaxRadius());
        Site best = Site.NO_SITE;
        for (Site candidate : result) {
            // Each candidate is tested against its own radius, not the query radius, before any
            // distance is computed.
            if (candidate.inLatitudeRange(testLocation, candidate.getRadiusMeters())) {
                Location center = candidate.getCenterLocation();
                double dist = center.distanceTo(testLocation);
                // Distance is measured from the best site's centre to the test point, as dist is, so
                // the nearer of two sites that both contain the point wins.
                double bestDist = best.getCenterLocation().distanceTo(testLocation);
                // The strict < leaves out a point exactly on a site's boundary. For example, site
                // A with radius 300 m lies 200 m away and site B with radius 500 m lies 100 m
                // away; both contain the point, and B is kept because it is nearer.
                if (dist < candidate.getRadiusMeters() && dist < bestDist) {
                    best = candidate;
                }
            }
        }
        return best;
    }

    public Site toSite(Cursor c) {
        return new Site(c);
    }

    public List<Site> findNearbySites(
            final Location centre, int maxCount, double queryRadiusMetres) {
        // A null centre, maxCount ≤ 0 or radius ≤ 0 throws before any query.
        com.google.common.base.Preconditions.checkNotNull(centre);
        com.google.common.base.Preconditions.checkArgument(maxCount > 0);
        com.google.common.base.Preconditions.checkArgument(queryRadiusMetres > 0.0);
        /*
         * Query over a circular area (need to convert to degrees of latitude)
         * ... and filter by latitude range
         * ... and return the nearest maxCount number of targets
         */
        List<Site> result = getInstance().getSitesNear(centre, queryRadiusMetres);
        // Holds box rows that pass the latitude test for the query radius.
        List<Site> nearLongitude = new ArrayList<>();
        for (Site site : result) {
            if (site.inLatitudeRange(centre, queryRadiusMetres)) {
                nearLongitude.add(site);
            }
        }
        // Sorts in ascending order of distance from each site's centre to the query centre, so the
        // nearest site comes first.
        Collections.sort(nearLongitude, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByDistance((Site) o1, (Site) o2);
            }

            public int compareByDistance(Site site1, Site site2) {
                double distance1 = site1.getCenterLocation().distanceTo(centre);
                double distance2 = site2.getCenterLocation().distanceTo(centre);
                // Collections.sort is stable, so sites at equal distance keep their query order.
                return ComparisonChain.start().compare(distance1, distance2).result();
            }
        });
        // Returns a view of the sorted list, trimmed to maxCount. For example, 7 matches with
        // maxCount 5 give the 5 nearest, and 3 matches give all 3.
        return nearLongitude.subList(0, Math.min(nearLongitude.size(), maxCount));
    }


    /*
    this method returns avg LAT, LON and count of sites both in dataset and in given bounds
     */
    public AveragedDetailForClustering getAveragedDetailInBounds(
            double latPrev, double latNext, double lonPrev, double lonNext) {
        Cursor c = null;
        try {
            String query =
                    "SELECT AVG(latitude), AVG(longitude), count(*) FROM sites WHERE " +
                            DatabaseSchema.Sites.SiteColumns.LATITUDE.getColumnName() + " < " + latNext
                            + " AND " + DatabaseSchema.Sites.SiteColumns.LATITUDE.getColumnName() +
                            " > " + latPrev + " AND " + DatabaseSchema.Sites.SiteColumns.LONGITUDE.getColumnName()
                            + " < " + lonNext + " AND " + DatabaseSchema.Sites.SiteColumns.LONGITUDE.getColumnName()
                            + " > " + lonPrev;

            // The account filter applies only while on shift and when an operator other than
            // NO_ACCOUNT_OPERATOR is current. It keeps rows whose account is the current hauler or
            // the current operator.
            if (ShiftActions.isOnShift() && isAccountFiltered()) {
                query += " AND " + DatabaseSchema.Sites.SiteColumns.ACCOUNT_ID.getColumnName() + " IN " + "(" +
                        AccountDao.getInstance().getCurrentHauler().getId() + "," +
                        AccountDao.getInstance().getCurrentOperatorId() + ")";
            }
            c = ShaleApplication.getInstance().getDatabase().rawQuery(query, null);
            c.moveToFirst();
            // Column 2 is the count and goes first; columns 0 and 1 are the average latitude and
            // longitude.
            return new AveragedDetailForClustering(
                    c.getLong(2), c.getDouble(0), c.getDouble(1));
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            com.crashlytics.android.Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Reached only after an exception, and gives zero count and zero averages.
        return new AveragedDetailForClustering(0, 0, 0);
    }

    /**
     * Upper bounds are inclusive and lower bounds exclusive, so adjoining boxes that share an edge
     * do not both return a site lying on that edge.
     */
    public List<Site> getSitesInBounds(
            double latPrev, double latNext, double lonPrev, double lonNext) {
        List<Site> sitesInBounds = new ArrayList<>();
        Cursor c = null;
        try {
            String query =
                    "SELECT * FROM sites WHERE " +
                            DatabaseSchema.Sites.SiteColumns.LATITUDE.getColumnName() + " <= " + latNext
                            + " AND " + DatabaseSchema.Sites.SiteColumns.LATITUDE.getColumnName() +
                            " > " + latPrev + " AND " + DatabaseSchema.Sites.SiteColumns.LONGITUDE.getColumnName()
                            + " <= " + lonNext + " AND " + DatabaseSchema.Sites.SiteColumns.LONGITUDE.getColumnName()
                            + " > " + lonPrev;

            if (ShiftActions.isOnShift() && isAccountFiltered()) {
                query += " AND " + DatabaseSchema.Sites.SiteColumns.ACCOUNT_ID.getColumnName() + " IN " + "(" +
                        AccountDao.getInstance().getCurrentHauler().getId() + "," +
                        AccountDao.getInstance().getCurrentOperatorId() + ")";
            }
            query += ";";
            c = ShaleApplication.getInstance().getDatabase().rawQuery(query, null);
            c.moveToFirst();
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            while (!c.isAfterLast()) {
                sitesInBounds.add(new Site(c));
                c.moveToNext();
            }

            return sitesInBounds;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            com.crashlytics.android.Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Reached after an exception, and returns any sites already read.
        return sitesInBounds;
    }

    /**
     * The box half-width is twice queryRadius converted to degrees, e.g. 300 m becomes 600 m,
     * about 0.0054° of latitude.
     */
    private List<Site> getSitesNear(Location myLocation, double queryRadius) {
        List<Site> sites = new ArrayList<>();
        Cursor c = null;
        try {
            double latDelta = latitudeDegreesFor(myLocation, 2 * queryRadius);
            double lonDelta = longitudeDegreesFor(myLocation, 2 * queryRadius);
            double latPrev = myLocation.getLatitude() - latDelta;
            double latNext = myLocation.getLatitude() + latDelta;
            double lonPrev = myLocation.getLongitude() - lonDelta;
            double lonNext = myLocation.getLongitude() + lonDelta;

            String query =
                    "SELECT * FROM sites WHERE " +
                            DatabaseSchema.Sites.SiteColumns.LATITUDE.getColumnName() + " < " + latNext
                            + " AND " + DatabaseSchema.Sites.SiteColumns.LATITUDE.getColumnName() +
                            " > " + latPrev + " AND " + DatabaseSchema.Sites.SiteColumns.LONGITUDE.getColumnName()
                            + " < " + lonNext + " AND " + DatabaseSchema.Sites.SiteColumns.LONGITUDE.getColumnName()
                            + " > " + lonPrev;

            // The same account filter as the other box queries, so all three lookups see the same
            // set of sites while on shift.
            if (ShiftActions.isOnShift() && isAccountFiltered()) {
                query += " AND " + DatabaseSchema.Sites.SiteColumns.ACCOUNT_ID.getColumnName() + " IN " + "(" +
                        AccountDao.getInstance().getCurrentHauler().getId() + "," +
                        AccountDao.getInstance().getCurrentOperatorId() + ")";
            }
            query += ";";
            c = ShaleApplication.getInstance().getDatabase().rawQuery(query, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                sites.add(new Site(c));
                c.moveToNext();
            }

            return sites;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            com.crashlytics.android.Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sites;
    }

    /**
     * Measures how many metres a 0.1° step north spans and scales linearly: about 11,100 m per
     * 0.1°, so 600 m gives 0.1 × 600 / 11,100 ≈ 0.0054°.
     */
    private double latitudeDegreesFor(Location location, double distanceMetres) {
        // Convert the radius in metres to approximate degrees of latitude
        Location locationPrime = new Location("");
        locationPrime.setLatitude(location.getLatitude() + 1.0e-1);
        locationPrime.setLongitude(location.getLongitude());
        return 1.0e-1 * distanceMetres / locationPrime.distanceTo(location);
    }

    /**
     * Same scaling with a 0.1° step east, which shrinks with latitude. At 60° a step is about
     * 5,570 m, so 600 m gives about 0.0108°, twice the latitude figure.
     */
    private double longitudeDegreesFor(Location location, double distanceMetres) {
        // Convert the radius in metres to approximate degrees of longitude
        Location locationPrime = new Location("");
        locationPrime.setLatitude(location.getLatitude());
        locationPrime.setLongitude(location.getLongitude() + 1.0e-1);
        return 1.0e-1 * distanceMetres / locationPrime.distanceTo(location);
    }

    /**
     * prefsName comes from ModelTable; 0 means nothing counted yet.
     */
    private int getReceivedCount() {
        return
                ShaleApplication.getInstance().getSharedPreferences(prefsName, MODE_PRIVATE)
                        .getInt("site_received_count", 0);
    }

    private void saveReceivedCount(int received) {
        // apply updates the in-memory preferences at once, so the getReceivedCount call in the
        // broadcast already sees the new value.
        ShaleApplication.getInstance().getSharedPreferences(prefsName, MODE_PRIVATE).edit()
                .putInt("site_received_count", received).apply();
    }

    private int getTotalCount() {
        return
                ShaleApplication.getInstance().getSharedPreferences(prefsName, MODE_PRIVATE)
                        .getInt("site_total_count", 0);
    }

    private void saveTotalCount(int total) {
        ShaleApplication.getInstance().getSharedPreferences(prefsName, MODE_PRIVATE).edit()
                .putInt("site_total_count", total).apply();
    }

    /**
     * A missing or empty header gives 0, which download saves as 0, so the next page tries the
     * header again.
     */
    private int parseTotalCount(Headers headers) {
        String header = headers.get("sa-total-count");
        if (header != null && !header.isEmpty()) {
            return Integer.parseInt(header);
        }
        return 0;
    }

    /**
     * True when an operator is selected, i.e. its id differs from the NO_ACCOUNT_OPERATOR id.
     */
    private boolean isAccountFiltered() {
        return (AccountDao.getInstance().getCurrentOperatorId() != Account.NO_ACCOUNT_OPERATOR.getId());
    }

    private int queryMaxRadius() {
        Cursor cursor = ShaleApplication.getInstance().getDatabase()
                .rawQuery(
                        "SELECT MAX(" + DatabaseSchema.Sites.SiteColumns.RADIUS.getColumnName() +
                                ") FROM " + getTableName() + ";", null);
        // 300 is kept only when the cursor has no first row.
        int radius = 300;
        if (cursor.moveToFirst()) {
            radius = cursor.getInt(0);
        }
        cursor.close();
        return radius;
    }
}
