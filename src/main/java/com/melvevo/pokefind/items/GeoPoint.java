package com.melvevo.pokefind.items;

/**
 * Plain mutable holder; every field is zero until assigned.
 */
public class GeoPoint {
    public double latitude;

    public double longitude;

    public int zoomLevel;

    public int width;

    public int height;
}
