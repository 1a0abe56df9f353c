// Stand-in for Google Play services, which are not on these machines; see the class comment.
package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult, the reason a GoogleApiClient could not
 * connect. The stand-in client connects to nothing remote and cannot fail, so none is ever made.
 */
public final class ConnectionResult {

    /**
     * No error code or resolution is carried, unlike the Play services ConnectionResult.
     */
    private ConnectionResult() {
    }
}
