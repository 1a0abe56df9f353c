/*
 * Public mutable holder of three int fields, each zero until assigned.
 */
package com.melvevo.pokefind.items;

public class SightingCounts {
    public int defense;

    public int stamina;

    public int attack;
}
