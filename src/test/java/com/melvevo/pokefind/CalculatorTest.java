package com.melvevo.pokefind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvevo.pokefind.ui.activities.CalcActivity;
import com.melvevo.pokefind.ui.activities.MainActivity;
import com.melvevo.pokefind.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private CalcActivity calc;

    @Before
    public void setUp() throws Exception {
        realSpinners(true);
        Intent intent = openFromMenu(R.drawable.calcbtn);
        assertEquals(CalcActivity.class.getName(), intent.getComponent().getClassName());
        calc = Robolectric.buildActivity(CalcActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        realSpinners(false);
    }

    /**
     * Robolectric's spinner calls its listener again on every setSelection, even to the position
     * already selected, which Android does not: CalcActivity's blank entry selects itself again and
     * would recurse. This switch gives the platform's own selection (the listener runs on layout).
     */
    static void realSpinners(boolean on) {
        if (on) {
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
        } else {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /**
     * Launches the home screen against the backend stand-in, waits for the pokemon list, opens the
     * floating menu and taps the item showing the given icon; returns the intent it started.
     */
    static Intent openFromMenu(int iconRes) throws Exception {
        TestBackend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.waitFor(() -> ((ViewPager) main.findViewById(R.id.pager)).getAdapter() != null);
        View decor = main.getWindow().getDecorView();
        MainActivityTest.find(decor, com.d.a.a.a_2.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View item = findItem(decor, iconRes);
        assertNotNull(item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static View findItem(View root, int iconRes) {
        if (root instanceof com.d.a.a.d) {
            ImageView icon = (ImageView) MainActivityTest.find(root, ImageView.class);
            if (shadowOf(icon.getDrawable()).getCreatedFromResId() == iconRes) {
                return root;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findItem(((ViewGroup) root).getChildAt(i), iconRes);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private void estimate(String name, String cp) {
        if (name != null) {
            select((Spinner) calc.findViewById(R.id.pokemon_spinner), name);
        }
        ((EditText) calc.findViewById(R.id.cpValue)).setText(cp);
        calc.findViewById(R.id.estimate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) calc.findViewById(id)).getText().toString();
    }

    private String lastMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageId)).getText().toString();
    }

    @Test
    public void estimatesEvolutionCpFromBackendFactors() {
        Spinner spinner = calc.findViewById(R.id.pokemon_spinner);
        // Dratini has no factors in the backend's data, so only the other 14 follow the blank.
        assertEquals(15, spinner.getCount());

        estimate("Pidgey", "200");

        assertEquals(View.VISIBLE, calc.findViewById(R.id.normalLayout).getVisibility());
        assertTrue(((ImageView) calc.findViewById(R.id.pokemonImageId)).getDrawable() instanceof BitmapDrawable);
        assertEquals("358", text(R.id.ourGuess));
        assertEquals("352-364", text(R.id.average));
    }

    @Test
    public void eeveeAndTyrogueFillTheirOwnLayout() {
        estimate("Tyrogue", "100");
        assertEquals(View.VISIBLE, calc.findViewById(R.id.eeveeLayout).getVisibility());
        assertEquals(View.GONE, calc.findViewById(R.id.normalLayout).getVisibility());
        assertEquals("Hitmontop", text(R.id.jolteonTitleId));
        assertEquals("519", text(R.id.jolteon));
        assertEquals("661", text(R.id.vaporeon));
        assertEquals("574", text(R.id.flareon));
        assertEquals(View.GONE, calc.findViewById(R.id.espeon).getVisibility());

        estimate("Eevee", "100");
        assertEquals(View.VISIBLE, calc.findViewById(R.id.eeveeLayout).getVisibility());
        assertEquals("Jolteon", text(R.id.jolteonTitleId));
        assertEquals("289", text(R.id.jolteon));
        assertEquals("348", text(R.id.vaporeon));
        assertEquals("346", text(R.id.flareon));
        assertEquals("316", text(R.id.espeon));
        assertEquals("220", text(R.id.umbreon));
        assertEquals(View.VISIBLE, calc.findViewById(R.id.espeon).getVisibility());
        assertEquals(View.VISIBLE, calc.findViewById(R.id.umbreonTitleId).getVisibility());
    }

    @Test
    public void badInputShowsMessagesAndCountsNoEstimate() {
        estimate(null, "200");
        assertEquals(calc.getString(R.string.selectpokemon), lastMessage());

        estimate("Pikachu", "");
        assertEquals(calc.getString(R.string.badvalue), lastMessage());

        estimate(null, "0");
        assertEquals(calc.getString(R.string.insertcp), lastMessage());
        assertEquals("???", text(R.id.ourGuess));
        assertEquals(0, AppPreferences.getInstance().getEvCounter());
    }

    @Test
    public void everyThirdEstimateAsksForTheInterstitial() {
        estimate("Squirtle", "100");
        estimate(null, "100");
        estimate(null, "300");
        // The ad stand-in is never ready: the third estimate still shows its result.
        assertEquals(3, AppPreferences.getInstance().getEvCounter());
        assertEquals("495", text(R.id.ourGuess));

        // The counter lives in AppPreferences, so it carries over to the next visit.
        calc.finish();
        calc = Robolectric.buildActivity(CalcActivity.class, new Intent(calc, CalcActivity.class)).setup().get();
        estimate("Squirtle", "100");
        assertEquals(4, AppPreferences.getInstance().getEvCounter());
    }
}
