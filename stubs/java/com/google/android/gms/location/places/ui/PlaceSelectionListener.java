// Stand-in for Google Play services, which are not on these machines; see the class comment.
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

/**
 * Stand-in for Google Play services' PlaceSelectionListener: told the place picked, or the error.
 */
public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
