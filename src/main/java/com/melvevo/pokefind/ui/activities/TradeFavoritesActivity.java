/*
 * Shows the trades the user has favourited. The caller passes trades as JSON strings under
 * "trades". Each string is parsed with Gson and kept only when AppPreferences marks its id, and
 * the kept trades go to a TradeAdapter on a RecyclerView. The list is set up only when that extra
 * exists.
 */
package com.melvevo.pokefind.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.items.Trade;
import com.melvevo.pokefind.ui.pager.ScrollAwareLayoutManager;
import com.melvevo.pokefind.ui.pager.TradeAdapter;
import com.melvevo.pokefind.utils.AppPreferences;
import com.google.gson.Gson;

import java.util.ArrayList;

public class TradeFavoritesActivity extends Activity {

    private RecyclerView pokemonList;
    private ScrollAwareLayoutManager layoutManager;
    private TradeAdapter adapter;

    /**
     * Creates the adapter that onCreate fills afterwards, so it must run before setTrades.
     */
    private void setupList() {

        pokemonList = (RecyclerView)findViewById(R.id.pokemonList);
        pokemonList.setHasFixedSize(true);
        layoutManager = new ScrollAwareLayoutManager(this);
        pokemonList.setLayoutManager(layoutManager);


        adapter = new TradeAdapter(this, null, false);

        pokemonList.setAdapter(adapter);

    }

    private void setupBackButton() {
        View favoritesLayout = findViewById(R.id.favoriteLayout);
        favoritesLayout.setVisibility(View.GONE);

        findViewById(R.id.back).setVisibility(View.VISIBLE);

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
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


        Bundle extras = getIntent().getExtras();

        // Load all the favorited trades

        if (extras != null) {


            ArrayList<String> trades = extras.getStringArrayList("trades");

            // Without extras or a trade list, the list is never set up and no trades are shown.
            if (trades != null) {
                ArrayList<Trade> faves = new ArrayList<Trade>();

                for (String t : trades) {
                    Trade trade = new Gson().fromJson(t, Trade.class);
                    // Trades whose id is not marked in AppPreferences are dropped, so fewer trades
                    // can be shown than were passed.
                    if (AppPreferences.getInstance().isTrade(trade.getId())) {
                        faves.add(trade);
                    }
                }

                setupList();
                adapter.setTrades(faves);

            }
        }

        setupBackButton();

        // The progress bar and search button are hidden whether or not trades were passed.
        View progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        View search = findViewById(R.id.searchBtnId);
        search.setVisibility(View.GONE);

    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();


    }

}
