/*
 * Stand-in for the Google Play services location request: how often updates are wanted.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000;
    private long fastestInterval = 600000;
    private int priority = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * A negative interval is stored here, while the library's setter throws
     * IllegalArgumentException.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
