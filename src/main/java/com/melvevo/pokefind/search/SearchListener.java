package com.melvevo.pokefind.search;

import com.melvevo.pokefind.items.GeoPoint;
import com.melvevo.pokefind.items.SightingCounts;
import com.melvevo.pokefind.items.SpawnStats;

import java.util.ArrayList;

/**
 * Receives the IV calculator's answers: base stats, the level table and the IV combinations,
 * through three separate calls.
 */
public interface SearchListener {

    public void onBaseStatsFound(SightingCounts baseStats);

    public void onLevelsFound(ArrayList<SpawnStats> levels);

    public void onIvsFound(ArrayList<GeoPoint> ivs);
}
