/*
 * Sets the status bar colour on Lollipop and later and does nothing on older versions, where that
 * window call does not exist.
 */
package com.melvevo.pokefind.ui;

import android.app.Activity;
import android.os.Build;

/**
 * Colours the status bar where the platform allows it (Lollipop and later).
 */
public class StatusBarHelper {

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
