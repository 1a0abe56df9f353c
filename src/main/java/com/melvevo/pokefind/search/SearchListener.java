package com.melvevo.pokefind.search;

import com.melvevo.pokefind.items.GeoPoint;
import com.melvevo.pokefind.items.SightingCounts;
import com.melvevo.pokefind.items.SpawnStats;

import java.util.ArrayList;

/**
 * Receives location counts, pokemon spawn stats and pokestop points through three separate calls.
 */
public interface SearchListener {

    public void onLocationFound(SightingCounts locationData);

    public void onPokemonsFound(ArrayList<SpawnStats> pokemons);

    public void onPokestopsFound(ArrayList<GeoPoint> geoPoints);
}
