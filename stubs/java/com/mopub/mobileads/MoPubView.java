// Stand-in for MoPub ads, a service that is not here; see the class comment.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for MoPub's banner view (MoPubView): there is no ad server here, so it stays an empty
 * view that shows nothing.
 */
public class MoPubView extends FrameLayout {

    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        Log.d("MoPubView", "no ad server: ad unit " + adUnitId + " stays empty");
    }

    public void destroy() {
        adUnitId = null;
        removeAllViews();
    }
}
