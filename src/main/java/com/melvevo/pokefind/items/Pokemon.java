package com.melvevo.pokefind.items;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvevo.pokefind.R;

import java.util.ArrayList;

/**
 * Parcelable as a fixed nine-string array and the type list. Context, coef1, coef2 and coef3
 * are not written, so a copy read from a Parcel has a null context and zero for the three floats.
 */
public class Pokemon implements Parcelable{

    Context context;
    String spottedCount;
    String type;
    private final String name;
    private final String number;
    private final String description;
    private final String id;
    private final String imageUrl;
    private float coef3;
    private float coef2;
    private float coef1;
    private ArrayList<String> types;
    private boolean favorite;
    private String nickname;

    public Pokemon(Context context, String name, String type, String imageUrl, int spottedCount, String number, String description, String id) {
        this.context = context;
        this.name = name;
        this.type = type;

        this.imageUrl = imageUrl;
        this.number = number;
        this.description = description;
        this.id = id;

        // Stores display text, not the number: a count of 3 becomes "3 " plus the spotted string,
        // and 0 uses the not-spotted string. Context must be non-null here.
        if (spottedCount != 0) {
            this.spottedCount = String.valueOf(spottedCount) + " " + context.getResources().getString(R.string.spotted);
        }
        else
        {
            this.spottedCount = context.getResources().getString(R.string.notspotted);
        }

        this.types = new ArrayList<>();
    }

    public String getName() {
        return this.name;
    }

    public void setCoef1(float coef1) {
        this.coef1 = coef1;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypes(ArrayList<String> types) {
        this.types = types;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getType() {
        return this.type;
    }

    public void setCoef2(float coef2) {
        this.coef2 = coef2;
    }

    public void setSpottedCount(String spottedCount) {
        this.spottedCount = spottedCount;
    }

    public String getSpottedCount() {
        return this.spottedCount;
    }

    public void setCoef3(float coef3) {
        this.coef3 = coef3;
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

    public ArrayList<String> getTypes() {
        return this.types;
    }

    public String getId() {
        return this.id;
    }

    public float getCoef1() {
        return this.coef1;
    }

    public float getCoef2() {
        return this.coef2;
    }

    public float getCoef3() {
        return this.coef3;
    }


    public void writeToParcel(Parcel dest, int flags) {
        // The index order is the parcel format and must match the reads in the Parcel constructor.
        // Favorite travels as "1" or "". The types follow as a string list, so each type, and an
        // empty list, reads back unchanged.
        String[] strings = new String[]{this.name, this.type, this.number, this.description, this.imageUrl, this.spottedCount, this.favorite ? "1" : "", this.nickname, this.id};
        dest.writeStringArray(strings);
        dest.writeStringList(getTypes());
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
        this.imageUrl = strings[4];
        this.spottedCount = strings[5];
        // Any non-empty value counts as favorite. The writer always sends "1" or "", never null.
        if (strings[6].length() == 0) {
            isFavorite = false;
        }
        this.favorite = isFavorite;
        this.nickname = strings[7];
        this.id = strings[8];
        this.types = source.createStringArrayList();
    }

}
