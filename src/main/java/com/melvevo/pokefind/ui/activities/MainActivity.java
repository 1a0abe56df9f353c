/*
 * Drives the app's home screen: a tabbed pager of Pokémon list fragments, a search bar that swaps
 * places with the main bar, a favorites shortcut showing the stored favorite count, and a
 * bottom-centre floating menu that opens the other screens. onCreate initialises preferences and
 * the menu first. With no network it builds the tabs and search at once; with a network it starts
 * a GenFileTask whose failure callback builds them. The menu button and the fragment list are
 * shared state: the button stays hidden until showContent, and fragments collects each attached
 * fragment so search results can be routed to the one on the visible page.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.melvevo.pokefind.R;
import com.melvevo.pokefind.callbacks.CompletionCallback;
import com.melvevo.pokefind.callbacks.FailureCallback;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.network.GenFileTask;
import com.melvevo.pokefind.search.QueryListener;
import com.melvevo.pokefind.ui.details.NoInternetDialog;
import com.melvevo.pokefind.ui.fragments.PokemonListFragment;
import com.melvevo.pokefind.ui.pager.TypePagerAdapter;
import com.melvevo.pokefind.utils.ApiConfig;
import com.melvevo.pokefind.utils.AppLog;
import com.melvevo.pokefind.utils.AppPreferences;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.ArrayList;

public class MainActivity extends BaseSearchActivity implements QueryListener, CompletionCallback {

    private ViewPager pager;
    private TypePagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip = null;
    private View mainBar;

    /**
     * Created hidden in setupFloatingMenu and made visible by showContent, so the menu must be set
     * up before showContent runs.
     */
    FloatingActionButton menuButton;
    FloatingActionMenu floatingMenu;

    /**
     * Filled by onAttachFragment in attach order and never emptied here; onQueryChanged scans it
     * for the fragment whose species index matches the current page.
     */
    ArrayList<PokemonListFragment> fragments = new ArrayList<>();

    /**
     * Builds six sub-buttons, each of which closes the menu with animation before starting its
     * screen, and fans them around the bottom-centre button.
     */
    private void setupFloatingMenu() {

        ImageView starIcon = new ImageView(this);
        starIcon.setImageDrawable(getResources().getDrawable(R.drawable.menu));

        menuButton = new FloatingActionButton.Builder(this).setContentView(starIcon)
                .setPosition(FloatingActionButton.POSITION_BOTTOM_CENTER).build();
        // Kept hidden until showContent, so the menu cannot be opened while the loading spinner is
        // still showing.
        menuButton.setVisibility(View.GONE);

        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        ImageView ivView = new ImageView(this);
        ImageView calculatorIcon = new ImageView(this);
        ImageView hunterIcon = new ImageView(this);
        ImageView mapIcon = new ImageView(this);
        ImageView buddyIcon = new ImageView(this);
        ImageView tradesIcon= new ImageView(this);


        ivView.setImageResource(R.drawable.ivbtn);
        calculatorIcon.setImageResource(R.drawable.calcbtn);
        hunterIcon.setImageResource(R.drawable.pokemonbtn);
        mapIcon.setImageResource(R.drawable.world);
        buddyIcon.setImageResource(R.drawable.buddybtn);
        tradesIcon.setImageResource(R.drawable.trade_icon);

        SubActionButton huntButton = itemBuilder.setContentView(hunterIcon).build();
        huntButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                floatingMenu.close(true);
                Intent intent = new Intent(MainActivity.this, SelectActivity.class);
                startActivity(intent);


            }
        });

        SubActionButton calculateButton = itemBuilder.setContentView(calculatorIcon).build();
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingMenu.close(true);
                Intent intent = new Intent(MainActivity.this, CalcActivity.class);
                startActivity(intent);
            }
        });

        SubActionButton ivSubBuilder = itemBuilder.setContentView(ivView).build();
        ivSubBuilder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingMenu.close(true);
                Intent intent = new Intent(MainActivity.this, IVCalcInfoActivity.class);
                startActivity(intent);
            }
        });

        SubActionButton mapButton = itemBuilder.setContentView(mapIcon).build();
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                floatingMenu.close(true);

                // Clears the repository flags before the map screen opens; that screen reads
                // PokemonRepository's enabled flags when it builds its search and filters its
                // markers.
                PokemonRepository.resetFlags();


                Intent intent = new Intent(MainActivity.this, MainMapActivity.class);
                startActivity(intent);

            }
        });

        SubActionButton buddyButton = itemBuilder.setContentView(buddyIcon).build();
        buddyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                floatingMenu.close(true);
                Intent intent = new Intent(MainActivity.this, BuddyActivity.class);
                startActivity(intent);

            }
        });

        SubActionButton tradesButton = itemBuilder.setContentView(tradesIcon).build();
        tradesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingMenu.close(true);
                Intent intent = new Intent(MainActivity.this, TradeMapActivity.class);
                startActivity(intent);
            }
        });


        // Sub-button size in pixels depends on screen density: below 320 dpi it is 100, exactly
        // 320 keeps 120, and above 320 it is 150, so a 480 dpi screen gets 150 by 150 buttons.
        int size = 120;

        int dpi= getResources().getDisplayMetrics().densityDpi;

        if(dpi<320){

            size=100;

        }
        if(dpi>320){

            size=150;
        }

        // The click listeners above close floatingMenu, which is assigned here before any
        // sub-button can be tapped; the six buttons are spread between the angles 0 and -180.
        floatingMenu = new FloatingActionMenu.Builder(this)
                .setStartAngle(0)
                .setEndAngle(-180)
                .addSubActionView(huntButton, size, size)
                .addSubActionView(calculateButton, size, size)
                .addSubActionView(ivSubBuilder, size, size)
                .addSubActionView(mapButton, size, size)
                .addSubActionView(buddyButton, size, size)
                .addSubActionView(tradesButton, size, size)
                .attachTo(menuButton)
                .build();
    }

    private void setupFavoritesButton() {

        View favoriteLayout = findViewById(R.id.favoriteLayout);

        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, FavoritesActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Reveals the floating menu and hides the loading spinner; menuButton must already exist,
     * which is why onCreate calls setupFloatingMenu first.
     */
    private void showContent() {

        menuButton.setVisibility(View.VISIBLE);
        findViewById(R.id.mainProgressBar).setVisibility(View.GONE);
    }

    private void hideBackButton() {

        View imageView = findViewById(R.id.back);
        imageView.setVisibility(View.GONE);
    }

    /**
     * Wires the search flow: tapping the search button swaps the main bar for the toolbar and
     * expands the search field, and onSubmit later swaps them back.
     */
    private void setupSearch() {

        findViewById(R.id.searchBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppLog.logDebug("Clicked search button!");
                mainBar.setVisibility(View.GONE);
                showToolbar();
                expandSearch();
            }
        });

        // mainBar is looked up after the listener is registered but before any click can run, so
        // both the listener and onSubmit find it set.
        mainBar = findViewById(R.id.mainBarId);

        // The toolbar is set up and then hidden, so only the main bar shows until the search
        // button is tapped.
        setupToolbar();
        hideToolbar();


        // Suggestions are the name of every Pokémon in PokemonRepository.allPokemon, in list
        // order, read when this method runs.
        ArrayList<String> suggestions = new ArrayList<>();
        for (Pokemon pokemon : PokemonRepository.allPokemon) {
            suggestions.add(pokemon.getName());
        }
        setSuggestions(suggestions);
    }

    private void setupTabs() {

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        tabStrip.setIndicatorColor(ContextCompat.getColor(this, R.color.colorAccent));
        tabStrip.setTabPaddingLeftRight(30);
        tabStrip.setAllCaps(false);

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TypePagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(pager);

        // Converts 4 dp to pixels for the gap between pages; at a density factor of 2.0 this gives
        // 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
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

        onSubmit();
        if (PokemonRepository.isNetworkAvailable(MainActivity.this)) {

            Pokemon pokemon = PokemonRepository.findByName(query);

            for (PokemonListFragment fragment : fragments) {

                /*
                Only add pokemon to current active fragment's list
                 */
                if (fragment.getSpeciesIndex() == pager.getCurrentItem()) {

                    fragment.addPokemon(pokemon);
                }
            }
        }
    }

    @Override
    public void onClear() {
        clearSearchText();
    }

    @Override
    public void onCompleted() {


        TextView pokemonCaughtTotal= (TextView) findViewById(R.id.favoriteTotal);
        pokemonCaughtTotal.setText(String.valueOf(AppPreferences.getInstance().getFavoriteCount()));

    }

    @Override
    public void onAttachFragment(final Fragment fragment) {
        super.onAttachFragment(fragment);
        fragments.add((PokemonListFragment) fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // The menu is built before either branch below, because both paths end in showContent,
        // which makes menuButton visible.
        setupFloatingMenu();


        // Preferences are initialised before getFavoriteCount is read a few steps below.
        AppPreferences.getInstance().init(this);



        hideBackButton();

        // Hands this activity to the inherited searchListener field so the query callbacks below
        // reach it.
        searchListener = this;



        TextView pokemonCaughtTotal= (TextView) findViewById(R.id.favoriteTotal);
        pokemonCaughtTotal.setText(String.valueOf(AppPreferences.getInstance().getFavoriteCount()));


        ProgressBar progressBar = (ProgressBar) findViewById(R.id.mainProgressBar);
        // Tints the spinner's indeterminate drawable with the accent colour using MULTIPLY
        // blending.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);


        setupFavoritesButton();


        // Without a network the dialog is shown and the screen is built straight away; with a
        // network GenFileTask runs first, and its failure callback builds the same screen.
        if (!PokemonRepository.isNetworkAvailable(this)) {

            NoInternetDialog.show(MainActivity.this, MainActivity.this.getString(R.string.nointernet));
            showContent();
            setupTabs();
            setupSearch();
        } else {

            new GenFileTask(this, new FailureCallback() {
                @Override
                public void onFailure() {

                    showContent();
                    setupTabs();
                    setupSearch();
                }
            }).execute();
        }


    }

    @Override
    protected void onStart() {

        super.onStart();

        // Paired with FlurryAgent.onEndSession(this) in onStop; keep the two calls balanced.
        FlurryAgent.onStartSession(this);

        // Logs the list-screen event on each start, inside the session just opened.
        FlurryAgent.logEvent(ApiConfig.pokemonsEvent);


    }

    @Override
    protected void onStop() {

        super.onStop();

        FlurryAgent.onEndSession(this);


    }

}
