// Stand-in for Google Play services, which are not on these machines; see the class comment.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services' Place: a place picked in PlaceAutocompleteFragment.
 */
public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
