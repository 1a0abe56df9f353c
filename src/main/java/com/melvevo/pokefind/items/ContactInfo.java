package com.melvevo.pokefind.items;

/**
 * One pokestop; a mutable bean, null until set. Distance and id can be set but not read back;
 * latitude, longitude and timestamp have getters.
 */
public class ContactInfo {
    private String distance;
    private String longitude;
    private String latitude;
    private String timestamp;
    private String id;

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

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setId(String id) {
        this.id = id;
    }
}
