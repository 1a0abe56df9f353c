// Stand-in for Google Play services, which are not on these machines; see the class comment.
package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api: a service a GoogleApiClient is built with.
 */
public final class Api {
}
