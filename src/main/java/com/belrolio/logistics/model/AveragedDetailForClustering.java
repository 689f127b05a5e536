/*
 * Holds a site count and one latitude/longitude pair, set once in the constructor and then only
 * read; nothing here computes an average.
 */
package com.belrolio.logistics.model;

public class AveragedDetailForClustering {

    private long siteCount;
    private double latitude;
    private double longitude;

    public AveragedDetailForClustering(long siteCount, double latitude, double longitude) {
        this.siteCount = siteCount;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getSiteCount() {
        return siteCount;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
