// Stand-in for the animated dialog library (shrunk names); see the class comment.
package com.flyco.a.b;

import android.view.View;

/**
 * Stand-in for the FlycoDialog animation library's dismiss animation (shrunk name a): the dialog's
 * view fades out while shrinking, then the given action (the real dismissal) runs.
 */
public class a {

    private static final long DURATION_MS = 150;

    public void a(View view, Runnable end) {
        view.animate().alpha(0f).scaleX(0.9f).scaleY(0.9f).setDuration(DURATION_MS).withEndAction(end);
    }
}
