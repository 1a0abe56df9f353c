// Stand-in for the animated dialog library; see the class comment.
package com.flyco.animation.ZoomEnter;

import android.view.View;

/**
 * Stand-in for the FlycoDialog animation library's zoom-in show animation: the dialog's view fades
 * in while growing to full size.
 */
public class ZoomInEnter {

    private static final long DURATION_MS = 200;

    public void playOn(View view) {
        view.setAlpha(0f);
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION_MS);
    }
}
