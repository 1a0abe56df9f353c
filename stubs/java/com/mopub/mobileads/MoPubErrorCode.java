// Stand-in for MoPub ads, a service that is not here; see the class comment.
package com.mopub.mobileads;

/**
 * Stand-in for MoPub's MoPubErrorCode: why an ad did not load. Here there is never an ad.
 */
public enum MoPubErrorCode {
    NO_FILL
}
