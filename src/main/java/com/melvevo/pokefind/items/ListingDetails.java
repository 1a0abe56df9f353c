package com.melvevo.pokefind.items;

/**
 * Mutable bean whose fields stay null until set. Listing id, notes and owner can be set but not
 * read back here. Pokemon name and number, type, posted date, location and status have getters.
 */
public class ListingDetails {
    private String listingId;
    private String location;
    private String notes;
    private String owner;
    private String pokemonName;
    private String pokemonNumber;
    private String postedDate;
    private String status;
    private String type;

    public String getPokemonName() {
        return this.pokemonName;
    }

    public void setPokemonName(String pokemonName) {
        this.pokemonName = pokemonName;
    }

    public String getPokemonNumber() {
        return this.pokemonNumber;
    }

    public void setPokemonNumber(String pokemonNumber) {
        this.pokemonNumber = pokemonNumber;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPostedDate() {
        return this.postedDate;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getLocation() {
        return this.location;
    }

    public void setListingId(String listingId) {
        this.listingId = listingId;
    }

    public String getStatus() {
        return this.status;
    }

    public void setPostedDate(String postedDate) {
        this.postedDate = postedDate;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
