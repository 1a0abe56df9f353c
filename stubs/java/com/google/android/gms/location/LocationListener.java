// Stand-in for Google Play services, which are not on these machines; see the class comment.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' fused LocationListener: told each new location fix.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
