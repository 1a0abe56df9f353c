/*
 * Estimates what CP a chosen Pokemon will have after evolving, from the CP the user types and
 * three factors stored per Pokemon. setupSearchAndList builds a sorted list of the Pokemon whose
 * three factors are all non-zero and hands it to search as suggestions. setupPokemonSpinner then
 * adds a blank at index 0 and shows the same list, so spinner positions equal list indexes.
 * Picking a name in the spinner or by search calls showPokemon, which clears earlier results and
 * sets selectedPokemon, and then chooses the normal or the Eevee-style layout. The estimate button
 * checks the input, fills the layout by name and counts estimates to show an interstitial ad on
 * every third.
 */
package com.melvevo.pokefind.ui.activities;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.search.QueryListener;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.ui.details.NoInternetDialog;
import com.melvevo.pokefind.utils.ApiConfig;
import com.melvevo.pokefind.utils.AppLog;
import com.melvevo.pokefind.utils.AppPreferences;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class CalcActivity extends BaseSearchActivity implements QueryListener, MoPubInterstitial.InterstitialAdListener {

    private EditText cpInput;
    private TextView guessView;
    private TextView averageView;
    private TextView jolteonView;
    private TextView vaporeonView;
    private TextView flareonView;
    private TextView espeonView;
    private TextView umbreonView;
    private TextView jolteonTitle;
    private TextView vaporeonTitle;
    private TextView flareonTitle;
    private TextView espeonTitle;
    private TextView umbreonTitle;
    private Pokemon selectedPokemon;
    private Spinner pokemonSpinner;
    private ImageView pokemonImage;
    private ArrayList<String> pokemonNames;
    private View mainBar;
    private MoPubView adView;
    private MoPubInterstitial interstitialAd;

    /**
     * Creates the interstitial on the first call only and reuses it afterwards; each call asks it
     * for a new ad.
     */
    private void loadInterstitial() {
        if (interstitialAd == null) {
            interstitialAd = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.setInterstitialAdListener(this);
        }
        interstitialAd.load();
    }

    /**
     * The three coefficients act as CP factors here, and casting truncates. For example, cp 200
     * with a factor of 1.5 gives 300. The range is coef2*cp to coef3*cp.
     */
    private void showEstimates(int cp) {
        // The int CP becomes a float so the product keeps its fraction until the cast.
        float multiplier = cp;
        int guess = (int) (selectedPokemon.getCoef1() * multiplier);
        guessView.setText(String.valueOf(guess));
        int min = (int) (selectedPokemon.getCoef2() * multiplier);
        int max = (int) (selectedPokemon.getCoef3() * multiplier);
        averageView.setText(String.valueOf(min) + "-" + String.valueOf(max));
    }

    /**
     * The three stored factors map to Jolteon (coef2), Vaporeon (coef1) and Flareon (coef3), while
     * Espeon and Umbreon use fixed factors, so cp 100 shows 316 and 220. The titles and visibility
     * are set again because the Tyrogue display reuses these same views.
     */
    private void showEeveeEstimates(int cp) {
        float multiplier = cp;
        int jolteon = (int) (selectedPokemon.getCoef2() * multiplier);
        int vaporeon = (int) (selectedPokemon.getCoef1() * multiplier);
        int flareon = (int) (selectedPokemon.getCoef3() * multiplier);
        int espeon = (int) (3.16 * multiplier);
        int umbreon = (int) (2.2 * multiplier);

        jolteonView.setText(String.valueOf(jolteon));
        vaporeonView.setText(String.valueOf(vaporeon));
        flareonView.setText(String.valueOf(flareon));
        espeonView.setText(String.valueOf(espeon));
        umbreonView.setText(String.valueOf(umbreon));

        jolteonTitle.setText(getString(R.string.jolteon));
        vaporeonTitle.setText(getString(R.string.vaporeon));
        flareonTitle.setText(getString(R.string.flareon));
        espeonView.setVisibility(View.VISIBLE);
        espeonTitle.setVisibility(View.VISIBLE);
        umbreonView.setVisibility(View.VISIBLE);
        umbreonTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the Eevee views: the Jolteon, Vaporeon and Flareon slots are retitled for the three
     * Tyrogue evolutions with fixed factors, so cp 100 shows 519, 661 and 574, and the Espeon and
     * Umbreon rows are hidden. The stored coefficients are not used here.
     */
    private void showTyrogueEstimates(int cp) {
        float multiplier = cp;

        jolteonTitle.setText(getString(R.string.hitmontop));
        vaporeonTitle.setText(getString(R.string.hitmonlee));
        flareonTitle.setText(getString(R.string.hitmonchan));
        jolteonView.setText(String.valueOf((int) (multiplier * 5.19)));
        vaporeonView.setText(String.valueOf((int) (multiplier * 6.61)));
        flareonView.setText(String.valueOf((int) (multiplier * 5.74)));
        espeonView.setVisibility(View.GONE);
        espeonTitle.setVisibility(View.GONE);
        umbreonView.setVisibility(View.GONE);
        umbreonTitle.setVisibility(View.GONE);

    }

    /**
     * Sets the window's soft input mode to state hidden; called at creation and again each time an
     * estimate is shown.
     */
    private void setKeyboardHiddenMode() {
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Needs setContentView to have run first; resetResults and the three display methods write to
     * the views stored here.
     */
    private void bindViews() {
        cpInput = (EditText) findViewById(R.id.cpValue);
        guessView = (TextView) findViewById(R.id.ourGuess);
        averageView = (TextView) findViewById(R.id.average);
        jolteonView = (TextView) findViewById(R.id.jolteon);
        vaporeonView = (TextView) findViewById(R.id.vaporeon);
        flareonView = (TextView) findViewById(R.id.flareon);
        espeonView = (TextView) findViewById(R.id.espeon);
        umbreonView = (TextView) findViewById(R.id.umbreon);
        jolteonTitle = (TextView) findViewById(R.id.jolteonTitleId);
        vaporeonTitle = (TextView) findViewById(R.id.vaporteonTitleId);
        flareonTitle = (TextView) findViewById(R.id.flareonTitleId);
        espeonTitle = (TextView) findViewById(R.id.espeonTitleId);
        umbreonTitle = (TextView) findViewById(R.id.umbreonTitleId);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(cpInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * resetResults runs first, so a new choice wipes the typed CP and old estimates and returns to
     * the normal layout, which means callers must set the Eevee layout after this call. The number
     * "#133" gives icons/poke133.png, and a failed read is only printed, leaving the previous
     * image.
     */
    private void showPokemon(Pokemon pokemon) {
        resetResults();
        selectedPokemon = pokemon;
        int number = Integer.parseInt(pokemon.getNumber().replace("#",""));
        String filename = "icons/poke" + String.valueOf(number) + ".png";
        AssetManager assets = getAssets();

        try {
            InputStream r = assets.open(filename);
            Bitmap bitmap = BitmapFactory.decodeStream(r);
            r.close();
            pokemonImage.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setEeveeMode(boolean eeveeMode) {
        findViewById(R.id.eeveeLayout).setVisibility(eeveeMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.normalLayout).setVisibility(eeveeMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Puts every estimate back to "???" and shows the normal layout; titles and the visibility of
     * the Espeon and Umbreon rows are set only by the two Eevee-layout display methods.
     */
    private void resetResults() {
        findViewById(R.id.eeveeLayout).setVisibility(View.GONE);
        findViewById(R.id.normalLayout).setVisibility(View.VISIBLE);
        cpInput.setText("");
        guessView.setText("???");
        averageView.setText("???");
        espeonView.setText("???");
        umbreonView.setText("???");
        vaporeonView.setText("???");
        flareonView.setText("???");
        jolteonView.setText("???");
    }

    private void setupBackButton() {
        findViewById(R.id.favoriteLayout).setVisibility(View.GONE);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * With selectedPokemon null, the estimate button shows the select-Pokemon message instead of
     * computing.
     */
    private void clearSelection() {
        selectedPokemon = null;
        pokemonImage.setImageResource(R.drawable.blank_pokemon);
        pokemonSpinner.setSelection(0);
    }

    /**
     * Depends on setupSearchAndList having created pokemonNames. Inserting the blank at index 0
     * shifts every name by one, so position i in the spinner is pokemonNames.get(i).
     */
    private void setupPokemonSpinner() {

        pokemonSpinner = (Spinner) findViewById(R.id.pokemon_spinner);

        pokemonNames.add(0, "");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, pokemonNames);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);

        pokemonSpinner.setAdapter(dataAdapter);

        pokemonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    clearSelection();
                } else {
                    Pokemon pokemon = PokemonRepository.findByName(pokemonNames.get(i));
                    showPokemon(pokemon);
                    // Eevee and Tyrogue share the alternate layout; which values fill it is
                    // decided by name when an estimate is made.
                    if (pokemon.getName().toLowerCase().equals("eevee") || pokemon.getName().toLowerCase().equals("tyrogue")) {
                        setEeveeMode(true);
                    } else {
                        setEeveeMode(false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The search button hides the main bar and opens the toolbar search, and onSubmit brings the
     * main bar back. The toolbar starts hidden.
     */
    private void setupSearchAndList(){
        // Setup search button
        findViewById(R.id.searchBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logDebug("Clicked search button!");
                mainBar.setVisibility(View.GONE);
                showToolbar();
                expandSearch();
            }
        });

        mainBar = findViewById(R.id.mainBarId);
        setupToolbar();
        hideToolbar();

        //Since not all Pokemon have the required stats we remove these Pokemon
        pokemonNames = new ArrayList<>();
        for (Pokemon pokemon : PokemonRepository.allPokemon) {
            if (pokemon.getCoef1() != 0 && pokemon.getCoef2() != 0 && pokemon.getCoef3() != 0) {
                pokemonNames.add(pokemon.getName());
            }
        }

        // Sorted before the spinner setup, so after the blank is added the spinner lists names
        // alphabetically from position 1.
        Collections.sort(pokemonNames);
        setSuggestions(pokemonNames);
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

        // A query that matches no Pokemon in the spinner only closes the search bar. On a match,
        // the layout mode is set here too, as an unchanged spinner selection runs no listener.
        Pokemon pokemon = PokemonRepository.findByName(query);

        if (pokemon != null && pokemonNames.contains(pokemon.getName())) {
            showPokemon(pokemon);
            setEeveeMode(pokemon.getName().toLowerCase().equals("eevee") || pokemon.getName().toLowerCase().equals("tyrogue"));
            // Because of the blank at index 0, the name's list index is also its spinner position.
            for (int i = 0; i < pokemonNames.size(); i++) {
                if (pokemonNames.get(i).equals(pokemon.getName())) {
                    pokemonSpinner.setSelection(i);
                    break;
                }
            }
        }
        onSubmit();

        onSubmit();
    }

    @Override
    public void onClear() {
        clearSearchText();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);

        bindViews();
        setKeyboardHiddenMode();
        setEeveeMode(false);

        findViewById(R.id.estimate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPokemon != null) {
                    int cp = 0;
                    try {
                        // Parsing comes first, so empty or non-numeric text throws and ends in the
                        // bad-value message; the insert-CP message below is reached for zero or
                        // negative numbers such as "0" or "-5".
                        cp = Integer.parseInt(cpInput.getText().toString());
                        if (cpInput.getText().toString().equals("") || cp <=0 ) {
                            NoInternetDialog.show(CalcActivity.this, getString(R.string.insertcp));
                        } else {
                            setKeyboardHiddenMode();
                            // Names are compared in lower case: "Eevee" and "eevee" both use the
                            // five-value display, and Tyrogue the three-value one.
                            if (selectedPokemon.getName().toLowerCase().equals("eevee")) {
                                showEeveeEstimates(cp);
                            } else if (selectedPokemon.getName().toLowerCase().equals("tyrogue")) {
                                showTyrogueEstimates(cp);
                            } else {
                                showEstimates(cp);
                            }

                            // an interstitial is shown on every third estimate
                            int evCounter = AppPreferences.getInstance().getEvCounter();
                            evCounter++;
                            AppPreferences.getInstance().setEvCounter(evCounter);
                            // Counts 1 and 2 show nothing, 3 shows the ad, then 6, 9 and so on;
                            // the count is kept through AppPreferences rather than in this
                            // activity.
                            if (evCounter != 0 && evCounter % 3 == 0) {
                                showInterstitial();
                            }
                        }
                    } catch (NumberFormatException e) {
                        NoInternetDialog.show(CalcActivity.this, getString(R.string.badvalue));
                    }
                } else {
                    NoInternetDialog.show(CalcActivity.this, getString(R.string.selectpokemon));
                }
            }
        });

        // Bound before the spinner is set up, as clearSelection and showPokemon draw into it.
        pokemonImage = (ImageView) findViewById(R.id.pokemonImageId);

        searchListener = this;
        // Must run before setupPokemonSpinner, which adds to the pokemonNames list built here.
        setupSearchAndList();

        setupPokemonSpinner();

        setupBackButton();

        FlurryAgent.logEvent(ApiConfig.calculatorEvent);

        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        adView = (MoPubView) findViewById(R.id.adView);
        adView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
        adView.loadAd();

        loadInterstitial();
    }

    /**
     * Both ads are released here; interstitialAd is null only if onCreate did not reach
     * loadInterstitial.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    private void showInterstitial() {
        // If no ad has loaded yet, nothing is shown and the count still advances, so the next
        // chance is three estimates later.
        if (interstitialAd.isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {

    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

    }

    /**
     * Starts loading the next ad once one is closed; the other callbacks take no action.
     */
    @Override
    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
        loadInterstitial();
    }
}
