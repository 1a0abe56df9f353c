/*
 * Callback interface through which a task reports one boolean outcome, such as
 * ReverseGeocodeTask's found flag.
 */
package com.melvevo.pokefind.callbacks;

public interface BooleanCallback {

    public void onResult(boolean result);
}
