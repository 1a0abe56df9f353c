package com.melvevo.pokefind.items;

/**
 * One gym; a mutable bean. Id and distance have setters but no getters, so only latitude,
 * longitude and timestamp can be read back.
 */
public class ItemDetails {
    private String timestamp;
    private String id;
    private String distance;
    private String longitude;
    private String latitude;

    public String getLatitude() {
        return this.latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
