/*
 * Public mutable holder of two double and two int fields, zero until assigned.
 */
package com.melvevo.pokefind.items;

public class SpawnStats {
    public double cpMultiplier;

    public int candy;

    public int stardust;

    public double level;
}
