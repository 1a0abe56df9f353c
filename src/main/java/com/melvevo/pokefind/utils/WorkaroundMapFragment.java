/*
 * Wraps the map's own view in a FrameLayout that sees each touch before the map does. On a press
 * or a drag it calls the registered MapTouchListener, and then passes the event on so the map
 * still gets it.
 */
package com.melvevo.pokefind.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells its MapTouchListener when the map is touched, so that an enclosing
 * ScrollView can be kept from taking the gesture and the map pans instead.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

    public interface MapTouchListener {
        void onMapTouched();
    }

    /**
     * Null until setTouchListener is called; touches are then only passed through.
     */
    private MapTouchListener listener;

    public void setTouchListener(MapTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View map = super.onCreateView(inflater, container, savedInstanceState);
        // The wrapper, not the map view, is returned, so every touch reaches dispatchTouchEvent
        // below first.
        TouchableWrapper wrapper = new TouchableWrapper(getActivity());
        wrapper.addView(map);
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getAction();
            // Only press and drag call the listener; lifting or cancelling a gesture does not.
            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && listener != null) {
                listener.onMapTouched();
            }
            // Always forwarded, so wrapping never blocks the map's own handling.
            return super.dispatchTouchEvent(event);
        }
    }
}
