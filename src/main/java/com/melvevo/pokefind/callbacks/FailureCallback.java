/*
 * No-argument callback interface that GenFileTask calls from onPostExecute once its background
 * fetch has run.
 */
package com.melvevo.pokefind.callbacks;

public interface FailureCallback {

    public void onFailure();
}
