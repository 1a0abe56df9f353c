/*
 * Drives the IV calculator from the home menu to its result screen. submit fills the form's
 * spinner and fields, taps calculate, and returns the intent the form started, or null when it
 * started nothing. Robolectric does not run the result screen's WebView page, so RecordingWebView
 * records every loaded URL and runPage replays them. It fires onPageFinished, then evaluates each
 * javascript: URL with Rhino, with the activity's JsHandler in scope, so the script's calls reach
 * the Java handler and fill the tables.
 */
package com.melvevo.pokefind;

import static com.melvevo.pokefind.TestBackend.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melvevo.pokefind.ui.activities.IVCalcActivity;
import com.melvevo.pokefind.ui.activities.IVCalcInfoActivity;
import com.melvevo.pokefind.utils.PokemonRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IvCalculatorTest.RecordingWebView.class)
public class IvCalculatorTest {

    /** ShadowWebView keeps only the last URL; this one keeps every URL the app loads. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Every URL in load order; runPage expects about:blank first and replays the javascript:
         * ones.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            // Passing the call on keeps ShadowWebView's own last-URL record, which runPage hands
            // to onPageFinished.
            super.loadUrl(url);
        }
    }

    private IVCalcInfoActivity form;

    @Before
    public void setUp() throws Exception {
        TestBackend.realSpinners(true);
        Intent intent = TestBackend.openFromMenu(TestBackend.startHome(), R.drawable.ivbtn);
        form = Robolectric.buildActivity(IVCalcInfoActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        TestBackend.realSpinners(false);
    }

    private Intent submit(String name, String cp, String hp, String dust) {
        TestBackend.select((Spinner) form.findViewById(R.id.ivPokemonSpinner), name);
        ((EditText) form.findViewById(R.id.ivCpValue)).setText(cp);
        ((EditText) form.findViewById(R.id.ivHpValue)).setText(hp);
        ((EditText) form.findViewById(R.id.ivDustValue)).setText(dust);
        form.findViewById(R.id.ivCalculate).performClick();
        idle();
        // Returns null when the form started no activity, as with a missing field.
        return shadowOf(form).getNextStartedActivity();
    }

    /**
     * Plays the page's part, which a Robolectric WebView does not: the page finishes loading, the
     * script the activity injects is evaluated with Rhino, with the registered JsHandler in scope,
     * and then every other javascript: URL the app loaded runs there.
     */
    private IVCalcActivity calculate(Intent intent) {
        return runPage(Robolectric.buildActivity(IVCalcActivity.class, intent).setup().get());
    }

    private IVCalcActivity runPage(IVCalcActivity activity) {
        WebView webView = activity.findViewById(R.id.webviewId);
        RecordingWebView page = Shadow.extract(webView);
        // The page that hosts the script and the JsHandler bridge is a local blank one.
        assertEquals("about:blank", page.urls.get(0));
        // Fired before the loop, so any URLs loaded in response are already in the list when the
        // loop reads it.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());

        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "JsHandler",
                    Context.javaToJS(page.getJavascriptInterface("JsHandler"), scope));
            // When a URL wraps its script in window.atob('...'), the Base64 text between the
            // quotes is decoded and run; any other javascript: URL runs as written after its
            // prefix.
            Pattern injected = Pattern.compile("window\\.atob\\('([^']*)'\\)");
            for (String url : page.urls) {
                if (!url.startsWith("javascript:")) {
                    continue;
                }
                Matcher script = injected.matcher(url);
                String source = script.find()
                        ? new String(Base64.decode(script.group(1), Base64.DEFAULT), StandardCharsets.UTF_8)
                        : url.substring("javascript:".length());
                // Up to the first 40 characters of the URL name the source in Rhino's error
                // messages, and 1 is the starting line number.
                cx.evaluateString(scope, source, url.substring(0, Math.min(40, url.length())), 1, null);
            }
        } finally {
            // Context.exit pairs with enter on this thread even when a script throws.
            Context.exit();
        }
        // Idling lets work posted by the script run before the assertions.
        idle();
        return activity;
    }

    /**
     * Cells are TextViews in row order, with column 0 holding the level.
     */
    private static String text(View row, int column) {
        return ((TextView) ((TableRow) row).getChildAt(column)).getText().toString();
    }

    @Test
    public void findsTheIvsThatGaveTheCpAndHp() {
        // Pidgey (base attack 85, defense 76, stamina 80) with IVs 10/12/7 at level 20
        // (CP multiplier 0.5974, power-up 2500 stardust), never powered up.
        double cpm = 0.59740001;
        // Each stat is base plus IV, and CP is floor of attack × √defense × √stamina × cpm² / 10:
        // 95 × √88 × √87 × 0.3569 / 10 ≈ 296.6, so CP 296. HP is floor(87 × 0.5974) = 51, the same
        // pair the second test types directly.
        int cp = (int) Math.floor((85 + 10) * Math.sqrt(76 + 12) * Math.sqrt(80 + 7) * cpm * cpm / 10);
        int hp = (int) Math.floor((80 + 7) * cpm);

        Intent intent = submit("Pidgey", String.valueOf(cp), String.valueOf(hp), "2500");
        assertEquals(IVCalcActivity.class.getName(), intent.getComponent().getClassName());
        // No power-up choice is made on the form, so the extra reads no.
        assertEquals("no", intent.getStringExtra("powerup"));
        IVCalcActivity activity = calculate(intent);

        assertFalse(activity.isFinishing());
        TableLayout combinations = activity.findViewById(R.id.firstTable);
        int found = 0;
        // Row 0 is skipped as the header, and each other row is one level and IV combination,
        // which must be at level 19.0 or 20.0.
        for (int i = 1; i < combinations.getChildCount(); i++) {
            View row = combinations.getChildAt(i);
            assertTrue(text(row, 0).equals("19.0") || text(row, 0).equals("20.0"));
            if (text(row, 0).equals("20.0") && text(row, 1).equals("10") && text(row, 2).equals("12")
                    && text(row, 3).equals("7")) {
                found++;
                // 64.44% is (10 + 12 + 7) / 45 = 29 / 45, the share of the maximum 15 in each of
                // three IVs.
                assertEquals("64.44%", text(row, 4));
            }
        }
        assertEquals(1, found);
        assertEquals((combinations.getChildCount() - 1) + " possible IV combinations",
                ((TextView) activity.findViewById(R.id.combinationsNum)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.range11)).getText().toString().endsWith("%"));
        assertEquals("41.0", ((TextView) activity.findViewById(R.id.powerups)).getText().toString());
        // The game's cost of the 41 power-ups from level 20 (those from 20, 20.5, ..., 40):
        // two from 20 and 20.5, four from each odd level 21..37 on, three from 39, 39.5 and 40.
        int stardust = 2 * 2500 + 4 * 3000 + 4 * 3500 + 4 * 4000 + 4 * 4500 + 4 * 5000 + 4 * 6000
                + 4 * 7000 + 4 * 8000 + 4 * 9000 + 3 * 10000;
        // Summed, these come to 235000 stardust and 263 candy, the texts checked below.
        int candy = 2 * 2 + 4 * 3 + 4 * 3 + 2 * 3 + 2 * 4 + 4 * 4 + 4 * 4 + 4 * 6 + 4 * 8 + 4 * 10
                + 4 * 12 + 3 * 15;
        assertEquals("Cost " + stardust + " Stardust",
                ((TextView) activity.findViewById(R.id.stardustId)).getText().toString());
        assertEquals("Need " + candy + " Candy",
                ((TextView) activity.findViewById(R.id.candyId)).getText().toString());

        // Base stats: the best possible row at level 20 is 100/91/95 with its CP and HP.
        TableLayout stats = activity.findViewById(R.id.secondTable);
        // Five rows, the last at index 4 holding the best possible stats.
        assertEquals(5, stats.getChildCount());
        View best = stats.getChildAt(4);
        assertEquals("100", text(best, 1));
        assertEquals("91", text(best, 2));
        assertEquals("95", text(best, 3));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void levelMovedBeforeTheBaseStatsArriveIsUsedOnceTheyDo() {
        IVCalcActivity activity = Robolectric.buildActivity(IVCalcActivity.class,
                submit("Pidgey", "296", "51", "2500")).setup().get();
        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(60);
        runPage(activity);

        // Best possible Pidgey (100/91/95) at level 30, CP multiplier 0.7317.
        View best = ((TableLayout) activity.findViewById(R.id.secondTable)).getChildAt(4);
        // 100 × √91 × √95 × 0.7317² / 10 ≈ 497.8, truncated to 497.
        assertEquals(String.valueOf((int) (100 * Math.sqrt(91) * Math.sqrt(95) * 0.7317 * 0.7317 / 10)),
                text(best, 4));
    }

    @Test
    public void missingFieldWarnsAndNoCombinationClosesTheScreen() {
        // An empty dust field starts nothing and shows the missing fields toast.
        assertNull(submit("Pidgey", "300", "50", ""));
        assertEquals(form.getString(R.string.missing_fields), ShadowToast.getTextOfLatestToast());

        // isLoading is cleared first, so a later true can only come from the calculation that
        // finds nothing.
        PokemonRepository.isLoading = false;
        // CP 10 with HP 200 matches no combination, so the result screen finishes itself and sets
        // PokemonRepository.isLoading.
        IVCalcActivity activity = calculate(submit("Pidgey", "10", "200", "2500"));
        assertTrue(activity.isFinishing());
        assertTrue(PokemonRepository.isLoading);
    }
}
