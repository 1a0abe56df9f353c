package com.melvevo.pokefind.items;

/**
 * One reported pokemon sighting; a mutable bean whose fields stay null until set. Location id,
 * pokemon id and distance can be set but not read back here. Latitude, longitude, timestamp,
 * pokemon name and number and the time difference have getters.
 */
public class ListingDetails {
    private String locationId;
    private String pokemonNumber;
    private String pokemonId;
    private String distance;
    private String latitude;
    private String longitude;
    private String pokemonName;
    private String timeDiff;
    private String timestamp;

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

    public String getPokemonName() {
        return this.pokemonName;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPokemonNumber() {
        return this.pokemonNumber;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getTimeDiff() {
        return this.timeDiff;
    }

    public void setPokemonName(String pokemonName) {
        this.pokemonName = pokemonName;
    }

    public void setPokemonNumber(String pokemonNumber) {
        this.pokemonNumber = pokemonNumber;
    }

    public void setPokemonId(String pokemonId) {
        this.pokemonId = pokemonId;
    }

    public void setTimeDiff(String timeDiff) {
        this.timeDiff = timeDiff;
    }
}
