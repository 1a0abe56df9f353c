/*
 * Runs MainActivity with Robolectric and checks what the home screen shows: 18 type tabs and their
 * lists, search suggestions and results, favourite hearts and the favourites screen, pull-down
 * reload, the trailer button and the offline dialog. TestBackend.start is called before each test.
 * startLoaded builds the activity and waits until the first tab's list has children. list finds a
 * tab's RecyclerView through the PokemonListFragment with that species index, and card, text and
 * names read the cards. The tall screen qualifier gives each list enough height for its cards to
 * be laid out as views.
 */
package com.melvevo.pokefind;

import static com.melvevo.pokefind.TestBackend.card;
import static com.melvevo.pokefind.TestBackend.idle;
import static com.melvevo.pokefind.TestBackend.names;
import static com.melvevo.pokefind.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.melvevo.pokefind.ui.activities.FavoritesActivity;
import com.melvevo.pokefind.ui.activities.MainActivity;
import com.melvevo.pokefind.ui.details.NoInternetDialog;
import com.melvevo.pokefind.ui.fragments.PokemonListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @Test
    public void listShowsTabsByTypeWithSpottedCountAndIcon() throws Exception {
        // A sighting of id 147 is reported first, so Dratini's card must show a count of one or
        // more; the count is matched by pattern, not exact value.
        TestBackend.reportSighting("71.0", "25.0", "morning", "147");
        MainActivity activity = startLoaded();

        ViewPager pager = activity.findViewById(R.id.pager);
        // There are 18 pages, with Water at position 17 as the last.
        assertEquals(18, pager.getAdapter().getCount());
        assertEquals("Water", pager.getAdapter().getPageTitle(17));
        // The first tab holds all 15 pokemon.
        assertEquals(15, list(activity, 0).getAdapter().getItemCount());
        View dratini = card(list(activity, 0), "Dratini");
        assertEquals("#147", text(dratini, R.id.number));
        assertTrue(text(dratini, R.id.spottedCount).matches("[1-9][0-9]* spotted"));
        assertTrue(((ImageView) dratini.findViewById(R.id.pokmonThumbnail)).getDrawable() instanceof BitmapDrawable);
        // Tyrogue has no reported sighting here, so its card reads Not spotted yet.
        assertEquals("Not spotted yet", text(card(list(activity, 0), "Tyrogue"), R.id.spottedCount));
        assertEquals(View.VISIBLE, TestBackend.find(activity.getWindow().getDecorView(), com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton.class).getVisibility());

        // The tab strip's first child holds the tab views, so child 3 is the fourth tab, whose
        // list is Pikachu and Pichu.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        idle();
        assertEquals(Arrays.asList("Pikachu", "Pichu"), names(list(activity, 3)));
    }

    @Test
    public void searchSuggestsNamesAndShowsThePickedOrSubmittedPokemon() throws Exception {
        MainActivity activity = startLoaded();
        activity.findViewById(R.id.searchBtnId).performClick();
        idle();
        // Tapping search hides the main bar and shows the toolbar that holds the SearchView.
        assertEquals(View.GONE, activity.findViewById(R.id.mainBarId).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_bar).getVisibility());

        SearchView searchView = (SearchView) TestBackend.find(activity.findViewById(R.id.tool_bar), SearchView.class);
        searchView.setQuery("Pi", false);
        idle();
        Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
        List<String> suggestions = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Column 1 of the suggestion cursor holds the name; Pi yields Pidgey, Pikachu and
            // Pichu in list order.
            suggestions.add(cursor.getString(1));
        }
        assertEquals(Arrays.asList("Pidgey", "Pikachu", "Pichu"), suggestions);

        AutoCompleteTextView text = searchView.findViewById(R.id.search_src_text);
        // Choosing the suggestion at position 1, Pikachu, narrows the first tab's list to that one
        // card and brings the main bar back.
        text.getOnItemClickListener().onItemClick(null, null, 1, 1);
        idle();
        assertEquals(Arrays.asList("Pikachu"), names(list(activity, 0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainBarId).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tool_bar).getVisibility());

        // submitted on the "Dragon" tab, picked from the tab strip
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        idle();
        activity.findViewById(R.id.searchBtnId).performClick();
        // Submitting lowercase eevee on the third tab shows only Eevee in that tab's list and
        // restores the main bar.
        searchView.setQuery("eevee", true);
        idle();
        assertEquals(Arrays.asList("Eevee"), names(list(activity, 2)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainBarId).getVisibility());
    }

    @Test
    public void heartTogglesAndPersistsAndFavoritesScreenListsThem() throws Exception {
        MainActivity activity = startLoaded();
        // Tapping each card's heart frame marks it, and the window's total reads 2 after two taps.
        card(list(activity, 0), "Abra").findViewById(R.id.favoriteFrame).performClick();
        card(list(activity, 0), "Eevee").findViewById(R.id.favoriteFrame).performClick();
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.favoriteTotal));

        activity.findViewById(R.id.favoriteLayout).performClick();
        // The favourites button starts FavoritesActivity, which is then built from that intent and
        // must list the marked pokemon in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), intent.getComponent().getClassName());
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        idle();
        assertEquals(Arrays.asList("Abra", "Eevee"), names((RecyclerView) favorites.findViewById(R.id.pokemonList)));

        // started again, the stored hearts show red and a tap takes one away
        MainActivity again = startLoaded();
        assertEquals("2", text(again.getWindow().getDecorView(), R.id.favoriteTotal));
        assertEquals(R.drawable.redheart, heart(card(list(again, 0), "Abra")));
        card(list(again, 0), "Abra").findViewById(R.id.favoriteFrame).performClick();
        assertEquals("1", text(again.getWindow().getDecorView(), R.id.favoriteTotal));
        assertEquals(R.drawable.whiteheart, heart(card(list(again, 0), "Abra")));
    }

    /**
     * Reads the drawable resource the heart image was created from, which tells the red heart from
     * the white one.
     */
    private static int heart(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.favorite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void overscrollAtTheTopReloadsTheListFromTheBackend() throws Exception {
        // One sighting for id 4 is reported before loading and another after, so Charmander's
        // count must end one higher than first shown.
        TestBackend.reportSighting("72.0", "25.0", "morning", "4");
        MainActivity activity = startLoaded();
        RecyclerView list = list(activity, 0);
        // Takes the number before the space, such as 3 from 3 spotted.
        int before = Integer.parseInt(text(card(list, "Charmander"), R.id.spottedCount).split(" ")[0]);

        TestBackend.reportSighting("72.0", "25.0", "morning", "4");
        // Dragging down from y 50 to 250 with the list at its top starts a reload; waitFor then
        // polls until the new count appears.
        drag(list, 50, 250);
        TestBackend.waitFor(() -> text(card(list, "Charmander"), R.id.spottedCount).equals((before + 1) + " spotted"));
    }

    @Test
    public void trailerButtonSendsViewIntentForItsLink() throws Exception {
        MainActivity activity = startLoaded();
        ((View) list(activity, 0).getParent().getParent()).findViewById(R.id.trailer).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/watch?v=v9I47CER-BI", intent.getDataString());
    }

    @Test
    public void offlineShowsNoInternetDialogAndTheHeldListAtOnce() throws Exception {
        // A first start, made while online, loads the list, so the second start, made offline, has
        // a held list to show.
        startLoaded();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next start sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoInternetDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // All 15 cards show at once and the progress bar is gone, with no wait on the network.
        assertEquals(15, list(activity, 0).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.mainProgressBar).getVisibility());
    }

    // ---- helpers ----

    private static MainActivity startLoaded() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ready means the pager has its adapter and the first tab's fragment has a view whose list
        // holds at least one child.
        TestBackend.waitFor(() -> ((ViewPager) activity.findViewById(R.id.pager)).getAdapter() != null
                && list(activity, 0) != null && list(activity, 0).getChildCount() > 0);
        return activity;
    }

    /** The list of the tab at this position, once its fragment has a view. */
    private static RecyclerView list(MainActivity activity, int position) {
        // Fragments without a view are skipped, so this returns null until the tab's page exists,
        // which the wait in startLoaded relies on.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PokemonListFragment && ((PokemonListFragment) f).getSpeciesIndex() == position
                    && f.getView() != null) {
                return f.getView().findViewById(R.id.pokemonList);
            }
        }
        return null;
    }

    /** A finger dragging down the list from y = from to y = to. */
    private static void drag(View view, int from, int to) {
        // All events share one down time; each move's event time grows with y, and the up comes 50
        // after the last move.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        // Moves go in steps of 50 from from + 50 up to to, so a drag from 50 to 250 sends moves at
        // 100, 150, 200 and 250, all at x 50.
        for (int y = from + 50; y <= to; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + to + 50, MotionEvent.ACTION_UP, 50, to, 0));
        idle();
    }
}
