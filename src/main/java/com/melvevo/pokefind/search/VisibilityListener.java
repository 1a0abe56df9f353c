/*
 * Callback interface with paired no-argument methods for show and hide events.
 */
package com.melvevo.pokefind.search;

public interface VisibilityListener {

    public void onShow();

    public void onHide();
}
