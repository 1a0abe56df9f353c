/*
 * Holds the four text fields of one buddy entry, kept as given with no parsing, so the distance
 * and number stay strings.
 */
package com.melvevo.pokefind.ui.pager;

/**
 * One line of assets/buddy.txt: the background drawable's name, the buddy distance, the pokemon's
 * name and its number.
 */
public class BuddyEntry {
    /**
     * Named drawable to look up, not a resource id.
     */
    private final String imageName;
    private final String distance;
    private final String name;
    private final String number;

    public BuddyEntry(String imageName, String distance, String name, String number) {
        this.imageName = imageName;
        this.distance = distance;
        this.name = name;
        this.number = number;
    }

    public String getImageName() {
        return this.imageName;
    }

    public String getDistance() {
        return this.distance;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }
}
