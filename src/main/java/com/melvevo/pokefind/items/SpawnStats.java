package com.melvevo.pokefind.items;

/**
 * Plain mutable holder; every field is zero until assigned.
 */
public class SpawnStats {
    public double averageTime;

    public int count;

    public int rank;

    public double ratio;
}
