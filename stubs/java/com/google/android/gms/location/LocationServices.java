// Stand-in for Google Play services, which are not on these machines; see the class comment.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' LocationServices: the location API to add to a
 * GoogleApiClient, and the fused location provider (which hands on to android.location).
 */
public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
