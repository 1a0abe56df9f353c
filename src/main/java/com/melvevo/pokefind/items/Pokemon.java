package com.melvevo.pokefind.items;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvevo.pokefind.R;

import java.util.ArrayList;

/**
 * Parcelable as a fixed nine-string array and the tag list. Context, height, weight and rarity
 * are not written, so a copy read from a Parcel has a null context and zero for the three floats.
 */
public class Pokemon implements Parcelable{

    Context context;
    String spottedCount;
    String type;
    private final String name;
    private final String number;
    private final String description;
    private final String notes;
    private final String location;
    private float height;
    private float weight;
    private float rarity;
    private ArrayList<String> tags;
    private boolean favorite;
    private String nickname;

    public Pokemon(Context context, String name, String type, String location, int spottedCount, String number, String description, String notes) {
        this.context = context;
        this.name = name;
        this.type = type;

        this.location = location;
        this.number = number;
        this.description = description;
        this.notes = notes;

        // Stores display text, not the number: a count of 3 becomes "3 " plus the spotted string,
        // and 0 uses the not-spotted string. Context must be non-null here.
        if (spottedCount != 0) {
            this.spottedCount = String.valueOf(spottedCount) + " " + context.getResources().getString(R.string.spotted);
        }
        else
        {
            this.spottedCount = context.getResources().getString(R.string.notspotted);
        }

        this.tags = new ArrayList<>();
    }

    public String getName() {
        return this.name;
    }

    public void setRarity(float rarity) {
        this.rarity = rarity;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getType() {
        return this.type;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setSpottedCount(String spottedCount) {
        this.spottedCount = spottedCount;
    }

    public String getSpottedCount() {
        return this.spottedCount;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getNumber() {
        return this.number;
    }

    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public ArrayList<String> getTags() {
        return this.tags;
    }

    public String getNotes() {
        return this.notes;
    }

    public float getRarity() {
        return this.rarity;
    }

    public float getWeight() {
        return this.weight;
    }

    public float getHeight() {
        return this.height;
    }


    public void writeToParcel(Parcel dest, int flags) {
        // The index order is the parcel format and must match the reads in the Parcel constructor.
        // Favorite travels as "1" or "". The tags follow as a string list, so each tag, and an
        // empty list, reads back unchanged.
        String[] strings = new String[]{this.name, this.type, this.number, this.description, this.location, this.spottedCount, this.favorite ? "1" : "", this.nickname, this.notes};
        dest.writeStringArray(strings);
        dest.writeStringList(getTags());
    }

    public static final Creator CREATOR = new Creator() {
        public Pokemon createFromParcel(Parcel source) {
            return new Pokemon(source);
        }

        public Pokemon[] newArray(int size) {
            return new Pokemon[size];
        }
    };

    /**
     * Android's readStringArray needs the array length to equal the written length, so both sides
     * must stay at nine.
     */
    public Pokemon(Parcel source) {
        boolean isFavorite = true;
        String[] strings = new String[9];
        source.readStringArray(strings);
        this.name = strings[0];
        this.type = strings[1];
        this.number = strings[2];
        this.description = strings[3];
        this.location = strings[4];
        this.spottedCount = strings[5];
        // Any non-empty value counts as favorite. The writer always sends "1" or "", never null.
        if (strings[6].length() == 0) {
            isFavorite = false;
        }
        this.favorite = isFavorite;
        this.nickname = strings[7];
        this.notes = strings[8];
        this.tags = source.createStringArrayList();
    }

}
