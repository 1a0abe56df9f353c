// Stand-in for Google Play services, which are not on these machines; see the class comment.
package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status: the outcome of a failed request, with its message.
 */
public final class Status {

    private final String message;

    /**
     * Only a message is kept, while the Play services Status also carries a status code.
     */
    public Status(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Status{" + message + "}";
    }
}
