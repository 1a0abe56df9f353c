// Stand-in for Google Play services, which are not on these machines; see the class comment.
package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest: how often updates are wanted (interval), how
 * often at most (fastest interval), and from how far a move (smallest displacement, metres).
 */
public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval;
    long fastestInterval;
    /** Kept as asked; the stand-in asks every enabled provider of the device whatever the priority. */
    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    float smallestDisplacement;

    /**
     * Any value is kept here, a negative interval too, while the library's setInterval throws
     * IllegalArgumentException for one below zero.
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

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }
}
