/*
 * Callback interface receiving a list of Trade objects; NearbySearchTask passes its parsed list,
 * possibly null, through it.
 */
package com.melvevo.pokefind.callbacks;

import com.melvevo.pokefind.items.Trade;

import java.util.ArrayList;

public interface PokemonListCallback {

    public void onPokemonList(ArrayList<Trade> pokemons);
}
