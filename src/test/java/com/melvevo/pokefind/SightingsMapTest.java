/*
 * Checks the sighting maps, FindActivity for one pokemon and MainMapActivity for all of them,
 * against a local backend. Helpers report sightings, gyms and pokestops through the app's own
 * network tasks, which must finish before a screen opens and queries. The screen is then built,
 * given a location fix and refreshed, and the tests find markers on its GoogleMap by their titles.
 * openFind also sets PokemonRepository's static list, index and flags before building
 * FindActivity, as tapping a card in a type's tab would. Taps go through the real map view, at
 * pixel offsets worked out from degrees at zoom 15.
 */
package com.melvevo.pokefind;

import static com.melvevo.pokefind.TestBackend.fix;
import static com.melvevo.pokefind.TestBackend.idle;
import static com.melvevo.pokefind.TestBackend.mapOf;
import static com.melvevo.pokefind.TestBackend.report;
import static com.melvevo.pokefind.TestBackend.reportSighting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.network.PokestopQueryTask;
import com.melvevo.pokefind.network.ReverseGeocodeTask;
import com.melvevo.pokefind.ui.activities.FindActivity;
import com.melvevo.pokefind.ui.activities.MainMapActivity;
import com.melvevo.pokefind.ui.details.ExplainDialog;
import com.melvevo.pokefind.ui.details.FilterMapDialog;
import com.melvevo.pokefind.ui.details.PokemonDetailsDialog;
import com.melvevo.pokefind.utils.PokemonRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sightings maps (FindActivity, MainMapActivity) against the backend stand-in. Each test uses
 * its own spot, whole degrees apart, as the backend keeps its data for the whole run. Gyms are put
 * 0.005 degrees east and pokestops 0.005 west of the spot, so that taps can tell them apart.
 */
@RunWith(RobolectricTestRunner.class)
public class SightingsMapTest {

    /**
     * At zoom 15 and density 1, the world is 256 × 32768 = 8,388,608 px wide, so 0.005 degrees is
     * about 116 px: far enough apart to tap each marker alone.
     */
    private static final double SIDE = 0.005;

    /**
     * The Robolectric application; it grants permissions and is the Context given to the reporting
     * tasks.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Without fine location granted, the screens get no fix and refresh() would not search at
        // the spot.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void findActivityShowsItsPokemonsSightingsGymsAndPokestops() throws Exception {
        // Spot 10: Pikachu ("25") at (10, 10), a gym 0.005 degrees east and a pokestop 0.005
        // degrees west.
        reportAll(10, "25");
        reportSighting("10.001", "10.0", "morning", "1");
        FindActivity find = openFind("Electric", "Pikachu", 10);
        GoogleMap map = mapOf(find);

        // the position marker, a gym, a pokestop and Pikachu; not the Bulbasaur next to it
        assertEquals(4, map.getMarkers().size());
        // The snippet pattern is two digits, a word, four digits, a comma, then hour and minute of
        // two digits each.
        assertTrue(marker(map, "Gym submitted on").getSnippet().matches("\\d\\d \\w+ \\d{4}, \\d\\d:\\d\\d"));
        assertTrue(marker(map, "Pokestop submitted on").getSnippet().matches("\\d\\d \\w+ \\d{4}, \\d\\d:\\d\\d"));
        Marker pikachu = marker(map, "Pikachu");
        assertEquals(10.0, pikachu.getPosition().latitude, 1e-9);
        // Pikachu's snippet has a blank middle line and then a year-month-day timestamp; split on
        // "\n" this gives three parts, as the main map test asserts.
        assertTrue(pikachu.getSnippet().matches("\\d\\d \\w+ \\d{4}, \\d\\d:\\d\\d\n\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Full opacity while the sighting is live; it drops to 0.6 once it has expired.
        assertEquals(1f, pikachu.getAlpha(), 0f);
        assertNotNull(pikachu.getIcon());
    }

    @Test
    public void mainMapShowsEveryPokemonAndExplains() throws Exception {
        reportAll(12, "25");
        reportSighting("12.001", "12.0", "evening", "1");
        // Cleared before MainMapActivity is built, as openFind does for FindActivity, so no filter
        // left over from an earlier test applies.
        PokemonRepository.resetFlags();
        MainMapActivity world = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        locateAndRefresh(world, 12);
        GoogleMap map = mapOf(world);

        // Five markers: the position, the gym, the pokestop, Pikachu and Bulbasaur. Unlike
        // FindActivity, this map shows every pokemon.
        assertEquals(5, map.getMarkers().size());
        assertNotNull(marker(map, "Gym submitted on"));
        assertNotNull(marker(map, "Pokestop submitted on"));
        assertEquals(12.001, marker(map, "Bulbasaur").getPosition().latitude, 1e-9);
        // "date\n\ntimestamp" splits into the date, an empty string and the timestamp: three
        // parts.
        assertEquals(3, marker(map, "Pikachu").getSnippet().split("\n").length);

        world.findViewById(R.id.info).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExplainDialog);
    }

    @Test
    public void liveSightingCountsDownOnTapAndThenExpiresButGymsDoNot() throws Exception {
        reportAll(11, "25");
        FindActivity find = openFind("Electric", "Pikachu", 11);
        GoogleMap map = mapOf(find);
        Marker gym = marker(map, "Gym submitted on");
        Marker pikachu = marker(map, "Pikachu");
        String gymSnippet = gym.getSnippet();

        // After the map centres on the gym, the next tap at -SIDE from the centre lands on the
        // sighting back at the spot.
        tap(find, SIDE); // the gym, east of the centre; the map centres on it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time leave the gym's snippet unchanged: gyms show no countdown.
        assertEquals(gymSnippet, gym.getSnippet());

        tap(find, -SIDE); // back west to the sighting
        String shown = ((TextView) find.findViewById(R.id.snippet)).getText().toString();
        // The pattern accepts 14:xx and 15:xx, the countdown of a freshly reported sighting; it is
        // passed as the message so a failure shows the text.
        assertTrue(shown, shown.matches("Expires in 1[45]:\\d\\d"));

        // 900 s of looper time is fifteen minutes, which takes the countdown past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900));
        // Index 1 is the middle line of the snippet, which was blank while the sighting was live.
        assertEquals("Expired", pikachu.getSnippet().split("\n")[1]);
        assertEquals(0.6f, pikachu.getAlpha(), 1e-6f);
        assertEquals("Expired", ((TextView) find.findViewById(R.id.snippet2)).getText().toString());
    }

    @Test
    public void filterBoxesChooseWhatIsAskedForAndShown() throws Exception {
        reportAll(13, "25");
        FindActivity find = openFind("Electric", "Pikachu", 13);
        // Four markers with every filter box checked: the position, the gym, the pokestop and
        // Pikachu.
        assertEquals(4, mapOf(find).getMarkers().size());

        find.findViewById(R.id.filterLayout).performClick();
        idle();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter instanceof FilterMapDialog);
        CheckBox active = filter.findViewById(R.id.activePokemonsCheck);
        CheckBox stops = filter.findViewById(R.id.pokestopsCheck);
        assertTrue(active.isChecked() && stops.isChecked());
        // Unticks active pokemon and pokestops, which leaves only gyms among the boxes the test
        // touches.
        active.performClick();
        stops.performClick();
        filter.findViewById(R.id.close).performClick();
        // 300 ms of looper time lets the dialog's close run before the check that it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(filter.isShowing());

        // The filter only takes effect on the next query, so Refresh is pressed again.
        refresh(find);
        GoogleMap map = mapOf(find);
        // Two markers remain: the position and the gym.
        assertEquals(2, map.getMarkers().size());
        assertNotNull(marker(map, "Gym submitted on"));
    }

    @Test
    public void detailsDialogPagesThroughTheListAndItsPickReachesTheMap() throws Exception {
        // Pikachu at (14, 14); the second sighting, pokemon "172", is the one the later Pichu
        // marker shows.
        reportSighting("14.0", "14.0", "morning", "25");
        reportSighting("14.001", "14.0", "evening", "172");
        FindActivity find = openFind("Electric", "Pikachu", 14);
        // FindActivity only shows the pokemon it was opened for, so the nearby Pichu sighting has
        // no marker yet.
        assertNull(marker(mapOf(find), "Pichu"));
        Bitmap pikachuIcon = marker(mapOf(find), "Pikachu").getIcon();

        find.findViewById(R.id.info).performClick();
        idle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof PokemonDetailsDialog);
        View root = details.getWindow().getDecorView();
        // texts() gathers every visible TextView, so the check only needs each value to appear
        // somewhere in the dialog.
        assertTrue(texts(root).containsAll(Arrays.asList("Pikachu", "#025", "Electric",
                PokemonRepository.findByName("Pikachu").getDescription())));
        // The second type view is hidden for a pokemon with a single type.
        assertEquals(View.GONE, details.findViewById(R.id.type2).getVisibility());

        // The dialog pages through the Electric tab list that openFind stored: the first press
        // moves to Pichu.
        details.findViewById(R.id.rightBtn).performClick();
        details.findViewById(R.id.rightBtn).performClick(); // Pichu is the last: stays
        assertTrue(texts(root).contains("Pichu"));
        // Left goes back to Pikachu, and right goes forward again to Pichu before the pick.
        details.findViewById(R.id.leftBtn).performClick();
        assertTrue(texts(root).contains("Pikachu"));
        details.findViewById(R.id.rightBtn).performClick();
        // Picking a time of day chooses the shown pokemon and closes the dialog.
        details.findViewById(R.id.eveningLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(details.isShowing());

        // the picked pokemon is searched for, with its own icon
        refresh(find);
        GoogleMap map = mapOf(find);
        assertNull(marker(map, "Pikachu"));
        assertNotNull(marker(map, "Pichu").getIcon());
        // Both bitmaps are compared pixel by pixel, so Pichu's marker must use its own icon and
        // not Pikachu's.
        assertFalse(pikachuIcon.sameAs(marker(map, "Pichu").getIcon()));
    }

    // ---- helpers ----

    /** A sighting of pokemon pId at (lat, lat), a gym east of it and a pokestop west of it. */
    private void reportAll(double lat, String pId) throws Exception {
        // The same text is used for the latitude and the longitude: spot 10 reports at (10.0,
        // 10.0).
        final String at = String.valueOf(lat);
        reportSighting(at, at, "morning", pId);
        // The gym goes through ReverseGeocodeTask at the spot's latitude and a longitude SIDE
        // larger, which is east.
        report(cb -> new ReverseGeocodeTask(app, cb, at, String.valueOf(lat + SIDE)));
        // The pokestop goes through PokestopQueryTask at a longitude SIDE smaller, which is west.
        // Each report waits for the backend's yes before the next one is sent.
        report(cb -> new PokestopQueryTask(app, cb, at, String.valueOf(lat - SIDE)));
    }

    /** Opens FindActivity as a card of the type's tab does, then finds and searches at (lat, lat). */
    private FindActivity openFind(String type, String name, double lat) throws Exception {
        // filterByType and findByName below need the pokemon list loaded from the backend.
        TestBackend.loadPokemon();
        ArrayList<Pokemon> tab = PokemonRepository.filterByType(type);
        Pokemon pokemon = PokemonRepository.findByName(name);
        Intent intent = new Intent(app, FindActivity.class).putExtra("pokemon", pokemon);
        // Set before the activity is built, so FindActivity starts with this tab list and index;
        // the details dialog later pages through the same list.
        PokemonRepository.setDisplayedPokemon(tab);
        PokemonRepository.setCurrentIndex(tab.indexOf(pokemon));
        PokemonRepository.resetFlags();
        // The pokemon travels as a parcel in the intent, as it would from a card tap.
        FindActivity find = Robolectric.buildActivity(FindActivity.class, intent).setup().get();
        locateAndRefresh(find, lat);
        return find;
    }

    /** The device reports a fix at (lat, lat), then Refresh is pressed. */
    private void locateAndRefresh(FragmentActivity activity, double lat) throws Exception {
        idle(); // map ready, location client connected
        fix(lat, lat);
        // The fix and Refresh together make the screen query the backend around (lat, lat).
        refresh(activity);
    }

    private static void refresh(final FragmentActivity activity) throws Exception {
        activity.findViewById(R.id.refresh).performClick();
        // The hidden progress bar is taken as the sign that the query and the marker drawing are
        // done; the wait gives up after ten seconds.
        TestBackend.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /**
     * Gives the first marker whose title equals the text exactly, or null; the tests use null to
     * show that a marker is absent.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** Taps the map view just above a point dLon degrees east of the map's centre, at zoom 15. */
    private static void tap(FragmentActivity activity, double dLon) {
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The world width in px at zoom 15: 256 dp per tile × 2^15 tiles × density.
        double worldPx = 256 * Math.pow(2, 15) * activity.getResources().getDisplayMetrics().density;
        // A longitude offset is a share of 360 degrees of that width; for example dLon 0.005 at
        // density 1 gives about 116.5 px right of centre.
        float x = (float) (view.getWidth() / 2.0 + dLon / 360 * worldPx);
        // 10 px above the point, where the marker's icon sits above its anchor.
        float y = view.getHeight() / 2f - 10;
        TestBackend.tap(view, x, y);
    }

    /**
     * Walks the tree depth first and collects only TextViews that are VISIBLE themselves; the
     * visibility of their parents is not checked.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
