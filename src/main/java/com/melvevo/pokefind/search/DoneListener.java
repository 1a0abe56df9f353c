/*
 * Callback interface with one no-argument method signalling that something has finished.
 */
package com.melvevo.pokefind.search;

public interface DoneListener {

    public void onDone();
}
