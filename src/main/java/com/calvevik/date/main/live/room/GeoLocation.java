/*
 * Holds one process-wide latitude/longitude pair in a shared instance. Both start at 0.0 until
 * set, and nothing here checks their ranges.
 */
package com.calvevik.date.main.live.room;

public class GeoLocation {
    private static GeoLocation INSTANCE = new GeoLocation();
    private double latitude = 0.0;
    private double longitude = 0.0;

    public static GeoLocation getInstance() {
        return INSTANCE;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double mLatitude) {
        this.latitude = mLatitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double mLongitude) {
        this.longitude = mLongitude;
    }
}
