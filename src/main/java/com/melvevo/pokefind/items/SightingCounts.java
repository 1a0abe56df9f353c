package com.melvevo.pokefind.items;

/**
 * Plain mutable counters, all zero until assigned.
 */
public class SightingCounts {
    public int caught;

    public int seen;

    public int spotted;
}
