// Stand-in for Google Play services, which are not on these machines; see the class comment.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services' Marker: a point on the map with its title, snippet, image,
 * opacity, tag and whether it may be dragged. It tells the map that shows it of every change.
 */
public final class Marker {

    /** The map side of a marker (the stand-in GoogleMap); not part of the library's API. */
    public interface Owner {
        void changed(Marker marker);

        void remove(Marker marker);

        void showInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Owner owner;
    private final Bitmap icon;
    private LatLng position;
    private final String title;
    private String snippet;
    private boolean draggable;
    private float alpha;
    private Object tag;

    /** Made by the stand-in GoogleMap's addMarker. */
    public Marker(MarkerOptions options, Owner owner) {
        if (options.position == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon != null ? options.icon.bitmap : null;
        this.draggable = options.draggable;
        this.alpha = options.alpha;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        owner.changed(this);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Stored only; a shown info window shows the new text once showInfoWindow() is called again. */
    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        owner.changed(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** The image the map draws; null draws the default pin. Not part of the library's API. */
    public Bitmap getIcon() {
        return icon;
    }

    public void remove() {
        owner.remove(this);
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }
}
