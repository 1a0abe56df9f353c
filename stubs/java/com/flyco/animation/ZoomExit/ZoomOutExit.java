// Stand-in for the animated dialog library; see the class comment.
package com.flyco.animation.ZoomExit;

import android.view.View;

/**
 * Stand-in for the FlycoDialog animation library's zoom-out dismiss animation: the dialog's view
 * fades out while shrinking, then the given action (the real dismissal) runs.
 */
public class ZoomOutExit {

    private static final long DURATION_MS = 150;

    public void playOn(View view, Runnable end) {
        view.animate().alpha(0f).scaleX(0.9f).scaleY(0.9f).setDuration(DURATION_MS).withEndAction(end);
    }
}
