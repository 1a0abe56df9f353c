/*
 * Holds one trade offer as strings, plus a favorite flag that the constructor leaves out. Every
 * other field is fixed at construction and has only a getter. getTitle is the one derived value:
 * it passes postedDate through PokemonRepository.formatDate. PokemonRepository.joinPokemonNames
 * reads the three wanted ids through getPokemonE1..E3 to list their numbers.
 */
package com.melvevo.pokefind.items;

import com.melvevo.pokefind.utils.PokemonRepository;

/**
 * A trade offer from the backend: the offered pokemon (its id as code), up to three wanted pokemon
 * ids, where and when it was posted and by whom. Travels between screens as Gson JSON.
 */
public class Trade {
    private String id;
    private String pokemonCode;
    private String cp;
    private String pokemonE1;
    private String pokemonE2;
    private String pokemonE3;
    private String latitude;
    private String longitude;
    private String ownerId;
    private String interestedCount;
    private String postedDate;
    private String distance;
    private String timeDiff;
    /**
     * Not a constructor argument, so a newly constructed Trade starts as false until setFavorite
     * changes it.
     */
    private boolean favorite;

    /**
     * Takes every value as given, with no parsing or checks, so cp, the coordinates, the count and
     * the distance stay text and may be null.
     */
    public Trade(String id, String pokemonCode, String cp, String pokemonE1, String pokemonE2, String pokemonE3,
                 String latitude, String longitude, String ownerId, String interestedCount, String postedDate,
                 String distance, String timeDiff) {
        this.id = id;
        this.pokemonCode = pokemonCode;
        this.cp = cp;
        this.pokemonE1 = pokemonE1;
        this.pokemonE2 = pokemonE2;
        this.pokemonE3 = pokemonE3;
        this.latitude = latitude;
        this.longitude = longitude;
        this.ownerId = ownerId;
        this.interestedCount = interestedCount;
        this.postedDate = postedDate;
        this.distance = distance;
        this.timeDiff = timeDiff;
    }

    public String getId() {
        return this.id;
    }

    public String getPokemonCode() {
        return this.pokemonCode;
    }

    public String getCp() {
        return this.cp;
    }

    public String getPokemonE1() {
        return this.pokemonE1;
    }

    public String getPokemonE2() {
        return this.pokemonE2;
    }

    public String getPokemonE3() {
        return this.pokemonE3;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public String getInterestedCount() {
        return this.interestedCount;
    }

    public String getPostedDate() {
        return this.postedDate;
    }

    /**
     * The posting date as markers show it.
     */
    public String getTitle() {
        // A posted date that formatDate cannot parse comes back unchanged, so a value such as
        // "soon" is shown as "soon".
        return PokemonRepository.formatDate(this.postedDate);
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
