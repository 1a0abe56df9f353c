// Stand-in for the animated dialog library (shrunk names); see the class comment.
package com.flyco.a.a;

import android.view.View;

/**
 * Stand-in for the FlycoDialog animation library's show animation (shrunk name a): the dialog's view
 * fades in while growing to full size.
 */
public class a {

    private static final long DURATION_MS = 200;

    public void a(View view) {
        view.setAlpha(0f);
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION_MS);
    }
}
