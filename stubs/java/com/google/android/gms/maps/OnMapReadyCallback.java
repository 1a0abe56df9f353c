// Stand-in for Google Play services, which are not on these machines; see the class comment.
package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' OnMapReadyCallback: told the map once it can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
