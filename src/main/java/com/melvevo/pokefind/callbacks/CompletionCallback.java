/*
 * Callback interface with a single no-argument method signalling that some work has completed.
 */
package com.melvevo.pokefind.callbacks;

public interface CompletionCallback {

    public void onCompleted();
}
