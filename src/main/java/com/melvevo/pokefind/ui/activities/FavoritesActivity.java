/*
 * Shows the Pokemon marked as favorites in a scrolling list. onCreate builds the RecyclerView and
 * its adapter, shows the back button, and fills the adapter once. It keeps every Pokemon from
 * PokemonRepository.allPokemon whose number AppPreferences reports as a favorite. The list is
 * loaded only in onCreate.
 */
package com.melvevo.pokefind.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.ui.pager.PokemonAdapter;
import com.melvevo.pokefind.ui.pager.ScrollAwareLayoutManager;
import com.melvevo.pokefind.utils.AppPreferences;
import com.melvevo.pokefind.utils.PokemonRepository;

import java.util.ArrayList;

public class FavoritesActivity extends Activity {

    private PokemonAdapter adapter;

    private RecyclerView pokemonList;
    private ScrollAwareLayoutManager layoutManager;

    /**
     * Keeps the repository order and returns an empty list when there are no favorites.
     */
    private ArrayList<Pokemon> loadFavorites() {
        ArrayList<Pokemon> returnList = new ArrayList<>();
        for (Pokemon pokemon : PokemonRepository.allPokemon) {
            if (AppPreferences.getInstance().isFavorite(pokemon.getNumber())) {
                returnList.add(pokemon);
            }
        }

        return returnList;
    }

    private void setupList() {
        pokemonList = (RecyclerView) findViewById(R.id.pokemonList);
        // Fixed size lets the RecyclerView skip relayout when the item contents change.
        pokemonList.setHasFixedSize(true);
        layoutManager = new ScrollAwareLayoutManager(this);
        pokemonList.setLayoutManager(layoutManager);

        // The adapter starts without data; onCreate fills it later.
        adapter = new PokemonAdapter(this, null, false);
        pokemonList.setAdapter(adapter);
    }

    private void setupBackButton() {
        findViewById(R.id.favoriteLayout).setVisibility(View.GONE);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        // Must run before setPokemons, which needs the adapter created here.
        setupList();
        setupBackButton();

        // Just load the favorites
        adapter.setPokemons(loadFavorites());
        // Loading is synchronous, so the progress bar is hidden straight away.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.searchBtnId).setVisibility(View.GONE);
    }

    /**
     * This override and onStop only delegate to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
