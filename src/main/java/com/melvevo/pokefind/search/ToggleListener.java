/*
 * Callback interface reporting a changed enabled state as a boolean, plus a separate cancel event.
 */
package com.melvevo.pokefind.search;

public interface ToggleListener {

    public void onEnabledChanged(boolean isChecked);

    public void onCancel();
}
