/*
 * Main trade screen: a ViewPager of trade list fragments under a PagerSlidingTabStrip, a search
 * toolbar suggesting every Pokémon name, a favourite-trade count and a link to the favourites
 * screen. onCreate initialises AppPreferences before it reads the count. Without a network it
 * shows a dialog and builds the tabs and search at once. With a network it starts a GenFileTask,
 * whose failure callback builds them the same way. onCompleted refreshes the count, and onStart
 * and onStop open and close a Flurry session.
 */
package com.melvevo.pokefind.ui.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.melvevo.pokefind.R;
import com.melvevo.pokefind.search.QueryListener;
import com.melvevo.pokefind.callbacks.CompletionCallback;
import com.melvevo.pokefind.callbacks.FailureCallback;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.network.GenFileTask;
import com.melvevo.pokefind.ui.fragments.TradeListFragment;
import com.melvevo.pokefind.ui.pager.TradePagerAdapter;
import com.melvevo.pokefind.ui.details.NoInternetDialog;
import com.melvevo.pokefind.utils.ApiConfig;
import com.melvevo.pokefind.utils.AppLog;
import com.melvevo.pokefind.utils.AppPreferences;
import com.melvevo.pokefind.utils.PokemonRepository;

import java.util.ArrayList;

public class TradeListActivity extends BaseSearchActivity implements QueryListener, CompletionCallback {

    private ViewPager pager;
    private PagerSlidingTabStrip tabs = null;

    /**
     * Trade strings from the starting intent, passed unchanged to the favourites screen. Null when
     * the intent had no extras.
     */
    private ArrayList<String> tradeNames;

    private TradePagerAdapter pagerAdapter;

    ArrayList<TradeListFragment> tradeFragments = new ArrayList<TradeListFragment>();

    private View mainBar;


    private void setupFavoritesClick() {

        View favorites = findViewById(R.id.favoriteLayout);
        favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TradeListActivity.this, TradeFavoritesActivity.class);

                // Passes the whole list; TradeFavoritesActivity picks out the favourites itself.
                intent.putExtra("trades", tradeNames);

                startActivity(intent);
            }
        });
    }


    private void hideProgressBar() {

        View progressbar = findViewById(R.id.mainProgressBar);
        progressbar.setVisibility(View.GONE);

    }

    private void hideBackButton() {
        View backButton = findViewById(R.id.back);
        backButton.setVisibility(View.GONE);
    }



    /**
     * Same search setup as the select screen, but suggestions use every Pokémon name, unfiltered
     * and in repository order.
     */
    private void setupSearch() {

        View clicked = findViewById(R.id.searchBtnId);
        clicked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logDebug("Clicked search button!");

                mainBar.setVisibility(View.GONE);
                showToolbar();
                expandSearch();
            }
        });

        // This is assigned after the click listener is set; the listener reads it only when
        // tapped.
        mainBar = findViewById(R.id.mainBarId);


        setupToolbar();
        hideToolbar();

        // Get the suggestions

        ArrayList<String> pokemonNames = new ArrayList<String>();

        for (Pokemon p : PokemonRepository.allPokemon) {
            pokemonNames.add(p.getName());
        }

        setSuggestions(pokemonNames);

    }


    private void setupTabs() {

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setIndicatorColor(ContextCompat.getColor(this, R.color.colorAccent));
        tabs.setTabPaddingLeftRight(30);
        tabs.setAllCaps(false);

        pager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new TradePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);


        // The strip takes its tabs from the pager, so this comes after the pager gets its adapter.
        tabs.setViewPager(pager);

        // Converts 4dp to pixels for the gap between pages; at a density of 2.0 that is 8 pixels.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        pager.setPageMargin(pixels);

        pager.setCurrentItem(0);

    }

    @Override
    public void onSubmit() {

        hideToolbar();
        clearSearchText();

        mainBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onQueryChanged(String query) {

        AppLog.logDebug("Query: " + query);


        // The query is only logged before the search closes; the tabs are not filtered here.
        onSubmit();

        if (PokemonRepository.isNetworkAvailable(this)) {
        }
    }

    @Override
    public void onClear() {
        clearSearchText();
    }

    @Override
    public void onCompleted() {
        // Re-reads the favourite total from AppPreferences so the bar matches stored favourites.
        TextView faveTotal = (TextView) findViewById(R.id.favoriteTotal);
        faveTotal.setText(String.valueOf(AppPreferences.getInstance().getTradeCount()));
    }

    @Override
    public void onAttachFragment(Fragment fragment) {

        super.onAttachFragment(fragment);

        // Keeps at most three fragments: when a fourth attaches, the list starts over. Every
        // attached fragment must be a TradeListFragment or the cast throws.
        if (tradeFragments.size() == 3) {
            tradeFragments.clear();
        }

        tradeFragments.add((TradeListFragment)fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trade_list);

        View search = findViewById(R.id.searchBtnId);
        search.setVisibility(View.GONE);


        // Must run before getTradeCount below and any other AppPreferences use on this screen.
        AppPreferences.getInstance().init(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tradeNames = extras.getStringArrayList("trades");
        }


        hideBackButton();

        searchListener = this;

        TextView faveTotal = (TextView)findViewById(R.id.favoriteTotal);
        faveTotal.setText(String.valueOf(AppPreferences.getInstance().getTradeCount()));

        ProgressBar bar = (ProgressBar)findViewById(R.id.mainProgressBar);
        // Tints the loading spinner by multiplying it with the accent colour.
        bar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);


        setupFavoritesClick();

        // When offline, the screen still builds its tabs and search after the dialog.
        if (!PokemonRepository.isNetworkAvailable(this)) {

            NoInternetDialog.show(this, getString(R.string.nointernet));

            hideProgressBar();

            setupTabs();
            setupSearch();

        }
        else {

            FailureCallback c = new FailureCallback() {
                @Override
                public void onFailure() {
                    hideProgressBar();

                    setupTabs();
                    setupSearch();
                }
            };

            GenFileTask task = new GenFileTask(this, c);
            task.execute();
        }

    }

    @Override
    protected void onStart() {

        super.onStart();

        FlurryAgent.onStartSession(this);

        // Pairs with onEndSession in onStop; the trades event is logged on every start, not only
        // the first.
        FlurryAgent.logEvent(ApiConfig.tradesEvent);

    }

    @Override
    protected void onStop() {

        super.onStop();

        FlurryAgent.onEndSession(this);

    }
}
