/*
 * Callback interface with a single no-argument method signalling that an operation succeeded.
 */
package com.melvevo.pokefind.callbacks;

public interface SuccessCallback {

    public void onSuccess();
}
