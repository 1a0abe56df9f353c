/*
 * Drives the evolution CP calculator the way a user would: open it from the home menu, pick a
 * pokemon in the spinner, type a CP, tap estimate, then read the result views, any dialog message
 * and the estimate counter. setUp calls realSpinners(true) and tearDown realSpinners(false), so
 * the setting does not outlast each test. estimate ends with TestBackend.idle(), so work queued by
 * the tap runs before any assertion. The counter kept in AppPreferences is checked across several
 * estimates and across a second start of the activity.
 */
package com.melvevo.pokefind;

import static com.melvevo.pokefind.TestBackend.dialogMessage;
import static com.melvevo.pokefind.TestBackend.realSpinners;
import static com.melvevo.pokefind.TestBackend.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvevo.pokefind.ui.activities.CalcActivity;
import com.melvevo.pokefind.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private CalcActivity calc;

    @Before
    public void setUp() throws Exception {
        realSpinners(true);
        Intent intent = TestBackend.openFromMenu(TestBackend.startHome(), R.drawable.calcbtn);
        // The menu button must lead to CalcActivity before that activity is built from the same
        // intent, so the screen tested is the one the menu opens.
        assertEquals(CalcActivity.class.getName(), intent.getComponent().getClassName());
        calc = Robolectric.buildActivity(CalcActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        realSpinners(false);
    }

    private void estimate(String name, String cp) {
        // A null name leaves the spinner on its current entry: either the previous pick or the
        // blank first entry when nothing was picked yet.
        if (name != null) {
            select((Spinner) calc.findViewById(R.id.pokemon_spinner), name);
        }
        ((EditText) calc.findViewById(R.id.cpValue)).setText(cp);
        calc.findViewById(R.id.estimate).performClick();
        TestBackend.idle();
    }

    private String text(int id) {
        return ((TextView) calc.findViewById(id)).getText().toString();
    }

    @Test
    public void estimatesEvolutionCpFromBackendFactors() {
        Spinner spinner = calc.findViewById(R.id.pokemon_spinner);
        // Dratini has no factors in the backend's data, so only the other 14 follow the blank.
        assertEquals(15, spinner.getCount());

        estimate("Pidgey", "200");

        assertEquals(View.VISIBLE, calc.findViewById(R.id.normalLayout).getVisibility());
        assertTrue(((ImageView) calc.findViewById(R.id.pokemonImageId)).getDrawable() instanceof BitmapDrawable);
        // For Pidgey at CP 200 the guess is 358 with a range of 352-364; these figures depend on
        // the factors served for Pidgey, so changing that data changes them.
        assertEquals("358", text(R.id.ourGuess));
        assertEquals("352-364", text(R.id.average));
    }

    @Test
    public void eeveeAndTyrogueFillTheirOwnLayout() {
        // Tyrogue's three evolutions fill the slots named after Jolteon, Vaporeon and Flareon, the
        // first title becomes Hitmontop, and the Espeon slot is hidden since only three are
        // needed.
        estimate("Tyrogue", "100");
        assertEquals(View.VISIBLE, calc.findViewById(R.id.eeveeLayout).getVisibility());
        assertEquals(View.GONE, calc.findViewById(R.id.normalLayout).getVisibility());
        assertEquals("Hitmontop", text(R.id.jolteonTitleId));
        assertEquals("519", text(R.id.jolteon));
        assertEquals("661", text(R.id.vaporeon));
        assertEquals("574", text(R.id.flareon));
        assertEquals(View.GONE, calc.findViewById(R.id.espeon).getVisibility());

        // Estimating Eevee right after Tyrogue shows the shared layout is refilled: the first
        // title returns to Jolteon and the Espeon and Umbreon slots become visible again.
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
        // Three invalid inputs in turn: no pokemon picked, an empty CP with Pikachu picked, then
        // CP 0 with Pikachu still picked; each shows its own dialog message.
        estimate(null, "200");
        assertEquals(calc.getString(R.string.selectpokemon), dialogMessage());

        estimate("Pikachu", "");
        assertEquals(calc.getString(R.string.badvalue), dialogMessage());

        estimate(null, "0");
        assertEquals(calc.getString(R.string.insertcp), dialogMessage());
        // The guess stays at ??? and the counter at 0, so none of the rejected attempts counts as
        // an estimate.
        assertEquals("???", text(R.id.ourGuess));
        assertEquals(0, AppPreferences.getInstance().getEvCounter());
    }

    @Test
    public void everyThirdEstimateAsksForTheInterstitial() {
        // Squirtle is picked once and the next two taps keep it, changing only the CP; the third
        // tap, at CP 300, gives 495.
        estimate("Squirtle", "100");
        estimate(null, "100");
        estimate(null, "300");
        // The ad stand-in is never ready: the third estimate still shows its result.
        assertEquals(3, AppPreferences.getInstance().getEvCounter());
        assertEquals("495", text(R.id.ourGuess));

        // The counter lives in AppPreferences, so it carries over to the next visit.
        calc.finish();
        // A fresh CalcActivity is built from a plain intent; its first estimate makes the counter
        // 4, not 1, because the count outlives the activity.
        calc = Robolectric.buildActivity(CalcActivity.class, new Intent(calc, CalcActivity.class)).setup().get();
        estimate("Squirtle", "100");
        assertEquals(4, AppPreferences.getInstance().getEvCounter());
    }
}
