/*
 * Public mutable holder of two double and three int fields, all zero until assigned.
 */
package com.melvevo.pokefind.items;

public class GeoPoint {
    public double level;

    public double perfection;

    public int stamina;

    public int attack;

    public int defense;
}
