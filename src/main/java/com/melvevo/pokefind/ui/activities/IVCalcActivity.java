/*
 * Works out the possible individual values (IVs) of one caught Pokémon and shows them. It takes
 * the CP, HP, dust and power-up answer passed in the launching intent. A blank WebView gets a
 * script injected into it, and JsHandler is asked for the level table, the IV combinations and the
 * base stats. Those answers come back through the SearchListener callbacks and are stored in
 * shared fields. The CP and HP math, the range and cost labels and two tables are built from those
 * fields. Because cpMultiplierAt reads powerUpCosts, every CP and HP figure stays zero until the
 * level table has arrived.
 */
package com.melvevo.pokefind.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.items.GeoPoint;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.items.SightingCounts;
import com.melvevo.pokefind.items.SpawnStats;
import com.melvevo.pokefind.search.SearchListener;
import com.melvevo.pokefind.utils.AppLog;
import com.melvevo.pokefind.utils.AppPreferences;
import com.melvevo.pokefind.utils.JsHandler;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.google.android.gms.ads.MobileAds;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class IVCalcActivity extends AppCompatActivity implements SearchListener, MoPubInterstitial.InterstitialAdListener {


    /**
     * Shows the lowest and highest perfection as a percentage range; bound in onCreate.
     */
    TextView rangeText;


    /**
     * Shows the mean perfection of all combinations as a percentage; bound in onCreate.
     */
    TextView averageText;


    /**
     * Receives one appended row per IV combination from populateCombinations.
     */
    TableLayout combinationsTable;


    /**
     * Receives the four comparison rows that populateStats rebuilds on each call.
     */
    TableLayout statsTable;

    ProgressBar progressBar;
    /**
     * Holds the blank page whose load finishing starts all the lookups.
     */
    private WebView webView;
    private JsHandler jsHandler;
    /**
     * Set by onBaseStatsFound; while null, calcHp and calcCp return 0 and the seek bar does not
     * redraw the stats.
     */
    private SightingCounts baseStats;
    /**
     * Always this activity, handed to JsHandler so results come back to the SearchListener methods
     * below.
     */
    private SearchListener callback;
    private Pokemon pokemon;
    private String hpText, cpText;
    /**
     * True unless the "powerup" extra reads "yes" in any letter case.
     */
    private boolean noPowerUp;
    private String dustText;
    private MoPubView adView;
    private MoPubInterstitial interstitialAd;
    /**
     * Replaced wholesale by onIvsFound; empty until the first result arrives.
     */
    private ArrayList<GeoPoint> ivResults = new ArrayList<>();
    /**
     * Level table from onLevelsFound; each row carries a level, its CP multiplier and its stardust
     * and candy cost.
     */
    private ArrayList<SpawnStats> powerUpCosts = new ArrayList<>();
    /**
     * Highest level among the combinations, set by updateRanges; 0 means not yet known, and
     * updatePowerUps then does nothing.
     */
    private double maxLevel = 0;
    /**
     * Level used for the stats table; starts at 20 to match the label set in setupLevelSeekBar.
     */
    private double level = 20;

    /**
     * Looks up the multiplier by exact double equality on the level. Seek bar steps give half
     * levels, so progress 41 gives 20.5, and that only matches if a row holds exactly 20.5. With
     * no match or an empty table it returns 0, which makes the CP and HP derived from it 0.
     */
    private double cpMultiplierAt(double level) {
        if (powerUpCosts.size() > 0)
            for (SpawnStats levelRow : powerUpCosts) {
                if (levelRow.level == level) {
                    return levelRow.cpMultiplier;
                }
            }

        return 0;

    }

    /**
     * HP is (base stamina + stamina IV) times the multiplier. For example, (100 + 10) * 0.5 =
     * 55.0; callers cast to int, which truncates.
     */
    private double calcHp(int staminaIv, double level) {
        if (baseStats != null) {
            return (baseStats.stamina + staminaIv) * cpMultiplierAt(level);
        } else
            return 0;

    }

    /**
     * CP is (attack) * sqrt(defense) * sqrt(stamina) * multiplier² / 10, each stat being base plus
     * IV. For example, stats of 100/100/100 at multiplier 0.5 give 100 * 10 * 10 * 0.25 / 10 =
     * 250.
     */
    private double calcCp(int attackIv, int defenseIv, int staminaIv, double level) {
        if (baseStats != null) {
            return (baseStats.attack + attackIv) * Math.pow((baseStats.defense + defenseIv), 0.5) * Math.pow((baseStats.stamina + staminaIv), 0.5) * (Math.pow(cpMultiplierAt(level), 2)) / 10;
        } else return 0;
    }

    /**
     * Creates the interstitial on first use and registers this activity as its listener; every
     * call asks for a fresh load, and onInterstitialLoaded shows it.
     */
    private void loadInterstitial() {

        if (interstitialAd == null) {
            interstitialAd = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.setInterstitialAdListener(this);
        }
        interstitialAd.load();
    }

    /**
     * Reads a whole asset and runs it in the page as a script element appended to head. The bytes
     * are Base64-encoded without line breaks so they fit in one javascript: URL, and window.atob
     * decodes them in the page. The buffer is sized from available() and filled by a single read.
     * On an IOException the trace is printed and nothing is injected.
     */
    private void injectAsset(WebView view, String filename) {
        try {
            InputStream inputStream = getApplicationContext().getAssets().open(filename);
            byte[] buffer = new byte[inputStream.available()];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(buffer);
            inputStream.close();
            view.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.innerHTML = window.atob('" +
                    Base64.encodeToString(buffer, Base64.NO_WRAP) +
                    "');" +
                    "parent.appendChild(script)" +
                    "})()");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the ad reports ready; it is only called from onInterstitialLoaded, after
     * interstitialAd exists.
     */
    private void showInterstitial() {
        if (interstitialAd.isReady()) {
            interstitialAd.show();
        }
    }

    /**
     * The seek bar counts half levels, so a progress value p stands for level p / 2. For example,
     * 61 becomes 30.5.
     */
    private void setupLevelSeekBar() {
        final TextView levelText = (TextView) findViewById(R.id.levelVal);
        levelText.setText(getString(R.string.levelVal, 20.0F));
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates both the label and the level field, then rebuilds the stats table only
                // once base stats exist, because populateStats dereferences them.
                levelText.setText(getString(R.string.levelVal, progress / 2F));
                level = progress / 2F;
                if (baseStats != null) {
                    populateStats();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The bar may be missing from the layout, hence the null check.
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one row per combination: level, the three IVs and perfection. Perfection is a
     * fraction, so 0.8 is shown as "80.00%". Rows are only added, never removed here.
     */
    private void populateCombinations() {
        for (int i = 0; i < ivResults.size(); i++) {
            double ivLevel = ivResults.get(i).level;
            int attack = ivResults.get(i).attack;
            int defense = ivResults.get(i).defense;
            int stamina = ivResults.get(i).stamina;
            double perfection = ivResults.get(i).perfection;

            TableRow row = new TableRow(this);

            row.setPadding(0, 3, 0, 3);
            TextView levelView = new TextView(this);
            levelView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            levelView.setText(String.valueOf(ivLevel));
            levelView.setGravity(Gravity.CENTER);

            TextView attackView = new TextView(this);
            attackView.setText(String.valueOf(attack));
            attackView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            attackView.setGravity(Gravity.CENTER);

            TextView defenseView = new TextView(this);
            defenseView.setText(String.valueOf(defense));
            defenseView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            defenseView.setGravity(Gravity.CENTER);

            TextView staminaView = new TextView(this);
            staminaView.setText(String.valueOf(stamina));
            staminaView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            staminaView.setGravity(Gravity.CENTER);

            TextView perfectionView = new TextView(this);
            perfectionView.setText(String.format("%.02f", perfection * 100) + "%");
            perfectionView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            perfectionView.setGravity(Gravity.CENTER);
            // Runs once per row; it swaps the favourite and search controls for a back button that
            // closes the activity.
            setupButtons();

            row.addView(levelView);
            row.addView(attackView);
            row.addView(defenseView);
            row.addView(staminaView);
            row.addView(perfectionView);
            combinationsTable.addView(row);
        }
    }


    /**
     * Tracks the rows this activity added to statsTable, so a redraw removes only those and leaves
     * the table's own rows in place.
     */
    ArrayList<View> statRows = new ArrayList<>();
    /**
     * Rebuilds four comparison rows at the current level: worst possible (all IVs 0), the worst
     * and best among the found combinations, and best possible (all IVs 15). Stat columns show
     * base plus IV. Requires baseStats to be set.
     */
    private void populateStats() {
        for (View r : statRows) {
            statsTable.removeView(r);
        }
        statRows.clear();

        for (int i = 0; i < 4; i++) {
            TableRow row = new TableRow(this);
            row.setPadding(0, 30, 0, 30);
            TextView labelView = new TextView(this);
            labelView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            switch (i) {
                case 0:
                    labelView.setText(getString(R.string.worstPossible));
                    break;
                case 1:
                    labelView.setText(getString(R.string.yourWorst));
                    break;
                case 2:
                    labelView.setText(getString(R.string.yourBest));
                    break;
                case 3:
                    labelView.setText(getString(R.string.bestPossible));
                    break;
            }
            labelView.setGravity(Gravity.CENTER);

            int attack = 0;
            int defense = 0;
            int stamina = 0;
            int cp = 0;
            int hp = 0;
            // The worst possible row shows the bare base stats, because every IV is 0.
            if (i == 0) { //worst possible
                attack = baseStats.attack;
                defense = baseStats.defense;
                stamina = baseStats.stamina;

                cp = (int) calcCp(0, 0, 0, level);
                hp = (int) calcHp(0, level);
            } else if (i == 1) { //your worst
                // findWorstIvs scans the whole list on each call, and it is called five times for
                // this row.
                attack = baseStats.attack + findWorstIvs().attack;
                defense = baseStats.defense + findWorstIvs().defense;
                stamina = baseStats.stamina + findWorstIvs().stamina;

                cp = (int) calcCp(findWorstIvs().attack, findWorstIvs().defense, findWorstIvs().stamina, level);
                hp = (int) calcHp(findWorstIvs().stamina, level);
            } else if (i == 2) { //your best
                attack = baseStats.attack + findBestIvs().attack;
                defense = baseStats.defense + findBestIvs().defense;
                stamina = baseStats.stamina + findBestIvs().stamina;

                cp = (int) calcCp(findBestIvs().attack, findBestIvs().defense, findBestIvs().stamina, level);
                hp = (int) calcHp(findBestIvs().stamina, level);
            } else if (i == 3) { // best possible
                attack = baseStats.attack + 15;
                defense = baseStats.defense + 15;
                stamina = baseStats.stamina + 15;

                cp = (int) calcCp(15, 15, 15, level);
                hp = (int) calcHp(15, level);
            }

            TextView attackView = new TextView(this);
            attackView.setText(String.valueOf(attack));
            attackView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            attackView.setGravity(Gravity.CENTER);

            TextView defenseView = new TextView(this);
            defenseView.setText(String.valueOf(defense));
            defenseView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            defenseView.setGravity(Gravity.CENTER);

            TextView staminaView = new TextView(this);
            staminaView.setText(String.valueOf(stamina));
            staminaView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            staminaView.setGravity(Gravity.CENTER);

            TextView cpView = new TextView(this);
            cpView.setText(String.valueOf(cp));
            cpView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            cpView.setGravity(Gravity.CENTER);

            TextView hpView = new TextView(this);
            hpView.setText(String.valueOf(hp));
            hpView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            hpView.setGravity(Gravity.CENTER);


            row.addView(labelView);
            row.addView(attackView);
            row.addView(defenseView);
            row.addView(staminaView);
            row.addView(cpView);
            row.addView(hpView);
            statsTable.addView(row);
            statRows.add(row);
            // Hides the progress bar once rows exist; repeating it on each pass has no further
            // effect.
            hideProgress();
        }

    }

    /**
     * Hides the favourite and search controls and makes the back button close this screen.
     */
    private void setupButtons() {
        findViewById(R.id.favoriteLayout).setVisibility(View.GONE);
        findViewById(R.id.searchBtnId).setVisibility(View.GONE);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * JavaScript is enabled so the injected script and the "JsHandler" bridge can run. The
     * background is fully transparent and the cache is off. Loading about:blank is what fires
     * onPageFinished, and that starts every lookup.
     */
    private void setupWebView() {
        webView = (WebView) findViewById(R.id.webviewId);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        jsHandler = new JsHandler(this, webView, callback);
        webView.addJavascriptInterface(jsHandler, "JsHandler");
        webView.getSettings().setUseWideViewPort(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The script goes in first so the JsHandler calls below have something to talk to.
                injectAsset(webView, "js/ivcalc.js");
                String dexNum = pokemon.getNumber();
                if (dexNum != null) {
                    // Turns a number such as "#025" into "25": the hash is dropped and parseInt
                    // removes the leading zeros. cpText, hpText and dustText must also be plain
                    // integers, or parseInt throws.
                    dexNum = dexNum.replace("#", "");
                    String num = String.valueOf(Integer.parseInt(dexNum));
                    // The level table is requested first, then the combinations, then the base
                    // stats. Each answer arrives through onLevelsFound, onIvsFound and
                    // onBaseStatsFound.
                    jsHandler.allLevels();
                    jsHandler.allIvs(num, Integer.parseInt(cpText), Integer.parseInt(hpText), Integer.parseInt(dustText), noPowerUp);
                    jsHandler.baseStats(num);
                }

                AppLog.logInfo("onPageFinished");

            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppLog.logInfo("onPageStarted");
            }

            // The super call keeps WebViewClient's default handling, which cancels the load; the
            // error is only logged here.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                AppLog.logError("onReceivedSslError");
            }
        });


        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl("about:blank");
    }

    /**
     * Finds the lowest, highest and mean perfection and the highest level in one pass, then posts
     * the label and table updates to the UI thread. Double.MIN_VALUE is the smallest positive
     * double, not the most negative, so max and maxLvl only move for values above zero. For
     * example, a min of 0.4444 and a max of 0.9111 show as "44% - 91%".
     */
    private void updateRanges() {
        if (ivResults.size() > 0) {
            double max = Double.MIN_VALUE;
            double min = Double.MAX_VALUE;
            double perfectionSum = 0;
            double maxLvl = Double.MIN_VALUE;
            for (GeoPoint combination : ivResults) {
                if (combination.perfection > max) {
                    max = combination.perfection;
                }
                if (combination.perfection < min) {
                    min = combination.perfection;
                }
                if (combination.level > maxLvl) {
                    maxLvl = combination.level;
                }
                perfectionSum += combination.perfection;
            }
            double average = perfectionSum / ivResults.size();
            // maxLevel must be set before the runnable runs, because updatePowerUps and
            // updateCosts read it.
            maxLevel = maxLvl;
            AppLog.logDebug("Max: " + max + ", min: " + min + ", avg: " + average + "max level: " + maxLvl);
            final String rangeStr = String.valueOf(Math.round(min * 100)) + "% - " + String.valueOf(Math.round(max * 100)) + "%";
            final String averageStr = String.valueOf(Math.round(average * 100)) + "%";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rangeText.setText(rangeStr);
                    averageText.setText(averageStr);
                    ((TextView) findViewById(R.id.combinationsNum)).setText(String.valueOf(ivResults.size()) + " possible IV combinations");
                    updatePowerUps();
                    updateCosts();
                    populateCombinations();
                }
            });

        }
    }

    /**
     * Each level step is half a level, so the count is twice the distance to 40.5. For example,
     * maxLevel 20 gives 41.0, shown with its decimal because a double is printed.
     */
    private void updatePowerUps() {
        if (maxLevel > 0) {
            double powerUps = 2 * ((40.5 - maxLevel));
            AppLog.logDebug("This pokemon will require " + ((int) Math.round(powerUps)) + " powerups to reach level 40.5");
            ((TextView) findViewById(R.id.powerups)).setText(String.valueOf(powerUps));
        }
    }

    /**
     * Sums the stardust and candy of every table row above maxLevel. If the table has rows for
     * 20.5 and 21 and maxLevel is 20, both rows are counted. Nothing is shown while the table is
     * empty.
     */
    private void updateCosts() {
        if (powerUpCosts.size() > 0) {
            int candy = 0;
            int stardust = 0;
            for (SpawnStats levelRow : powerUpCosts) {
                if (levelRow.level > maxLevel) {
                    stardust += levelRow.stardust;
                    candy += levelRow.candy;
                }
            }
            AppLog.logDebug("Cost " + stardust + " Stardust. Need " + candy + " Candy");
            String stardustStr = String.valueOf(stardust);
            String candyStr = String.valueOf(candy);
            ((TextView) findViewById(R.id.stardustId)).setText("Cost " + stardustStr + " Stardust");
            ((TextView) findViewById(R.id.candyId)).setText("Need " + candyStr + " Candy");
        }
    }

    /**
     * Returns the IVs of the lowest-perfection combination; the strict comparison keeps the first
     * of any ties. With an empty list the fresh object's fields are left untouched.
     */
    private SightingCounts findWorstIvs() {
        SightingCounts worst = new SightingCounts();
        if (ivResults.size() > 0) {
            double min = Double.MAX_VALUE;
            for (GeoPoint combination : ivResults) {
                if (combination.perfection < min) {
                    min = combination.perfection;
                    worst.attack = combination.attack;
                    worst.defense = combination.defense;
                    worst.stamina = combination.stamina;
                }
            }
        }
        return worst;
    }

    /**
     * Returns the IVs of the highest-perfection combination, keeping the first of any ties.
     * Starting from Double.MIN_VALUE, a combination with perfection 0 is never chosen.
     */
    private SightingCounts findBestIvs() {
        SightingCounts best = new SightingCounts();
        if (ivResults.size() > 0) {
            double max = Double.MIN_VALUE;
            for (GeoPoint combination : ivResults) {
                if (combination.perfection > max) {
                    max = combination.perfection;
                    best.attack = combination.attack;
                    best.defense = combination.defense;
                    best.stamina = combination.stamina;
                }
            }
        }
        return best;
    }

    /**
     * Stores the stats, then builds the table on the UI thread because it creates views.
     */
    @Override
    public void onBaseStatsFound(SightingCounts stats) {
        baseStats = stats;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                populateStats();
            }
        });
    }

    /**
     * Only stores the table; views that depend on it update on the next updateRanges or seek bar
     * change.
     */
    @Override
    public void onLevelsFound(ArrayList<SpawnStats> levels) {
        powerUpCosts = levels;
    }

    /**
     * An empty or null result closes the screen and sets PokemonRepository.isLoading before
     * returning. Otherwise the stored counter goes up by one per result, and on every third (3, 6,
     * 9…) an interstitial load starts.
     */
    @Override
    public void onIvsFound(ArrayList<GeoPoint> ivs) {
        if (ivs == null || ivs.size() == 0) {
            finish();
            PokemonRepository.isLoading = true;
            return;
        }
        int ivCounter = AppPreferences.getInstance().getIvCounter() + 1;
        AppPreferences.getInstance().setIvCounter(ivCounter);
        if (ivCounter != 0 && ivCounter % 3 == 0) {
            loadInterstitial();
        }

        // The new list replaces the old one before updateRanges reads it.
        ivResults = ivs;
        updateRanges();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ivcalc);
        rangeText = (TextView) findViewById(R.id.range11);
        averageText = (TextView) findViewById(R.id.range22);

        // The intent must carry "pokemon", "hp", "cp", "powerup" and "dust"; the "powerup" string
        // is lower-cased without a null check.
        pokemon = (Pokemon) getIntent().getExtras().get("pokemon");
        hpText = getIntent().getExtras().getString("hp");
        cpText = getIntent().getExtras().getString("cp");
        String powerupString = getIntent().getExtras().getString("powerup");
        noPowerUp = !powerupString.toLowerCase().equals("yes");
        dustText = getIntent().getExtras().getString("dust");
        // Set before setupWebView, which passes it to the JsHandler constructor.
        callback = this;
        combinationsTable = (TableLayout) findViewById(R.id.firstTable);
        statsTable = (TableLayout) findViewById(R.id.secondTable);
        ((Button) findViewById(R.id.resetBtnId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The WebView is set up before the seek bar, and its load runs the whole lookup chain.
        setupWebView();
        setupLevelSeekBar();

        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        adView = (MoPubView) findViewById(R.id.adView);
        adView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
        adView.loadAd();
    }

    /**
     * Releases both ad views; the interstitial exists only if a third result triggered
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

    /**
     * Shows the ad as soon as it has loaded.
     */
    @Override
    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
        showInterstitial();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode errorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

    }
}
