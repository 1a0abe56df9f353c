/*
 * Callback interface reporting a chosen Pokemon together with an accompanying info string.
 */
package com.melvevo.pokefind.search;

import com.melvevo.pokefind.items.Pokemon;

public interface PokemonSelectListener {

    public void onPokemonSelected(Pokemon pokemon, String info);
}
