// Stand-in for Google Play services, which are not on these machines; see the class comment.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleMap: there are no map tiles here. The map keeps its
 * camera, its markers and the listeners the app sets. Its view (made for SupportMapFragment) is a
 * plain background with the markers drawn on it, placed by a Web Mercator projection around the
 * camera. A tap on a marker goes to the marker click listener (and, unless that returns true,
 * centres the marker and opens its info window, built by the info window adapter); a tap on an
 * open info window goes to the info window click listener; a tap elsewhere goes to the map click
 * listener with the tapped point. Dragging moves a draggable marker, or else pans the camera.
 */
public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    /** Kept as asked; the stand-in has no device location of its own to draw. */
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private Marker infoWindowMarker;
    private Surface surface;

    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void changed(Marker marker) {
            redraw();
        }

        @Override
        public void remove(Marker marker) {
            if (marker == infoWindowMarker) {
                hideInfoWindow();
            }
            markers.remove(marker);
            redraw();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            openInfoWindow(marker);
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }
    };

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, owner);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** Removes every marker (and the open info window). */
    public void clear() {
        hideInfoWindow();
        markers.clear();
        redraw();
    }

    /**
     * The markers now on the map, oldest first. Not part of the library's API: the stand-in's one
     * accessor, so that a test can see what a screen put on the map.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        redraw();
    }

    /** Moves the camera at once: the stand-in has nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored and no permission is checked, while the library's map throws
        // SecurityException when the app lacks location permission.
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    // ---- the view standing for the map ----

    View createView(Context context) {
        surface = new Surface(context, this);
        if (infoWindowMarker != null) {
            openInfoWindow(infoWindowMarker);
        }
        return surface;
    }

    void dropView() {
        surface = null;
    }

    private void redraw() {
        if (surface != null) {
            surface.invalidate();
            surface.requestLayout();
        }
    }

    private void openInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        hideInfoWindow();
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        boolean framed = window == null;
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        } else if (window == null && marker.getTitle() != null && surface != null) {
            TextView text = new TextView(surface.getContext());
            text.setTextColor(Color.BLACK);
            text.setText(marker.getSnippet() == null ? marker.getTitle()
                    : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        if (window == null) {
            return;
        }
        infoWindowMarker = marker;
        if (surface != null) {
            surface.showInfoWindow(window, framed);
        }
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
        if (surface != null) {
            surface.removeInfoWindow();
        }
    }

    private void tap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                // The default: centre the marker and open its info window.
                camera = new CameraPosition(marker.getPosition(), camera.zoom);
                openInfoWindow(marker);
                redraw();
            }
            return;
        }
        hideInfoWindow();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    private void infoWindowTapped() {
        if (infoWindowClickListener != null && infoWindowMarker != null) {
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /** The topmost marker whose image covers the point. */
    private Marker markerAt(float x, float y) {
        for (int k = markers.size() - 1; k >= 0; k--) {
            Marker marker = markers.get(k);
            PointF anchor = toScreen(marker.getPosition());
            float width = iconWidth(marker);
            float height = iconHeight(marker);
            if (x >= anchor.x - width / 2 && x <= anchor.x + width / 2
                    && y >= anchor.y - height && y <= anchor.y) {
                return marker;
            }
        }
        return null;
    }

    private float iconWidth(Marker marker) {
        Bitmap icon = marker.getIcon();
        return icon != null ? icon.getWidth() : 2 * surface.pinRadius;
    }

    private float iconHeight(Marker marker) {
        Bitmap icon = marker.getIcon();
        return icon != null ? icon.getHeight() : 2 * surface.pinRadius;
    }

    // ---- Web Mercator projection: 256 dp for the whole world at zoom 0, doubling per level ----

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom) * surface.getResources().getDisplayMetrics().density;
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private PointF toScreen(LatLng point) {
        double size = worldSize();
        return new PointF(
                (float) (surface.getWidth() / 2.0 + (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * size),
                (float) (surface.getHeight() / 2.0 + (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * size));
    }

    private LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double mx = mercatorX(camera.target.longitude) + (x - surface.getWidth() / 2.0) / size;
        double my = mercatorY(camera.target.latitude) + (y - surface.getHeight() / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
    }

    /** The plain view standing for the map. */
    private static final class Surface extends FrameLayout {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float pinRadius;
        private final int touchSlop;
        private FrameLayout infoWindow;
        private float downX, downY, lastX, lastY, grabDx, grabDy;
        private boolean moved;
        private Marker dragged;

        Surface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setWillNotDraw(false);
            setBackgroundColor(0xFFE8E6DF);
            pinRadius = 10 * getResources().getDisplayMetrics().density;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Marker marker : map.markers) {
                PointF anchor = map.toScreen(marker.getPosition());
                paint.setAlpha((int) (255 * marker.getAlpha()));
                Bitmap icon = marker.getIcon();
                if (icon != null) {
                    canvas.drawBitmap(icon, anchor.x - icon.getWidth() / 2f, anchor.y - icon.getHeight(), paint);
                } else {
                    paint.setColor(Color.RED);
                    paint.setAlpha((int) (255 * marker.getAlpha()));
                    canvas.drawCircle(anchor.x, anchor.y - pinRadius, pinRadius, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Only one-finger taps, drags and pans are handled: pinches and double taps never zoom
            // here, unlike on the library's map.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = x;
                    downY = lastY = y;
                    moved = false;
                    dragged = map.markerAt(x, y);
                    if (dragged != null && !dragged.isDraggable()) {
                        dragged = null;
                    }
                    if (dragged != null) {
                        PointF anchor = map.toScreen(dragged.getPosition());
                        grabDx = anchor.x - x;
                        grabDy = anchor.y - y;
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        // A draggable marker moves as soon as the finger passes the touch slop,
                        // and no drag listener is told, while on the library's map a drag starts
                        // only after a long press on the marker.
                        if (dragged != null) {
                            dragged.setPosition(map.fromScreen(x + grabDx, y + grabDy));
                        } else {
                            LatLng target = map.fromScreen(getWidth() / 2f + lastX - x, getHeight() / 2f + lastY - y);
                            map.camera = new CameraPosition(target, map.camera.zoom);
                            map.redraw();
                        }
                    }
                    lastX = x;
                    lastY = y;
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        map.tap(x, y);
                    }
                    dragged = null;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    dragged = null;
                    return true;
                default:
                    return true;
            }
        }

        void showInfoWindow(View window, boolean framed) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            // Like the real map, the window reacts as a whole: its own buttons take no taps.
            infoWindow = new FrameLayout(getContext()) {
                @Override
                public boolean onInterceptTouchEvent(MotionEvent event) {
                    return true;
                }
            };
            if (framed) {
                int padding = (int) (pinRadius * 0.8f);
                infoWindow.setBackgroundColor(Color.WHITE);
                infoWindow.setPadding(padding, padding, padding, padding);
            }
            // The window's view is added as a live child, so later changes to it show at once,
            // while the library draws the info window as a snapshot that changes only when
            // showInfoWindow is called again.
            infoWindow.addView(window);
            infoWindow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.infoWindowTapped();
                }
            });
            addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        void removeInfoWindow() {
            if (infoWindow != null) {
                removeView(infoWindow);
                infoWindow = null;
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            Marker marker = map.infoWindowMarker;
            if (infoWindow != null && marker != null) {
                PointF anchor = map.toScreen(marker.getPosition());
                int width = infoWindow.getMeasuredWidth();
                int height = infoWindow.getMeasuredHeight();
                int x = (int) (anchor.x - width / 2f);
                int y = (int) (anchor.y - map.iconHeight(marker) - height);
                infoWindow.layout(x, y, x + width, y + height);
            }
        }
    }
}
