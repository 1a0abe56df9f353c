/*
 * Drives the sighting report flow from start to finish under Robolectric. SelectActivity picks a
 * pokemon, gym or pokestop, either from its spinner or from its search box, and its submit button
 * starts DragActivity with that choice in the intent. DragActivity places a marker at the location
 * fix, and confirm() submits it and answers yes in the dialog. Each test then asks the backend,
 * through the app's own SearchTask, what lies at the same point, and checks that the report landed
 * where the marker stood. The backend keeps its data for the whole run, so each test reports at
 * coordinates of its own.
 */
package com.melvevo.pokefind;

import static com.melvevo.pokefind.TestBackend.fix;
import static com.melvevo.pokefind.TestBackend.idle;
import static com.melvevo.pokefind.TestBackend.mapOf;
import static com.melvevo.pokefind.TestBackend.tap;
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
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melvevo.pokefind.items.ContactInfo;
import com.melvevo.pokefind.items.ItemDetails;
import com.melvevo.pokefind.items.ListingDetails;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.network.SearchTask;
import com.melvevo.pokefind.ui.activities.DragActivity;
import com.melvevo.pokefind.ui.activities.SelectActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportSightingTest {

    /**
     * The Robolectric application; it grants permissions, resolves strings and is the Context
     * handed to SearchTask.
     */
    private Application app;

    @BeforeClass
    public static void realSpinners() {
        // Set once for the class, before any activity is built, so every spinner here uses the
        // platform's selection behaviour.
        TestBackend.realSpinners(true);
    }

    @AfterClass
    public static void defaultSpinners() {
        // Cleared after the class so that test classes run later get Robolectric's default
        // spinners again.
        TestBackend.realSpinners(false);
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Without fine location granted, the screens here would get no location fix and
        // DragActivity would place no marker.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The flag is static, so a value left by an earlier test would leak into this one;
        // confirm() asserts on it at the end.
        SelectActivity.finishRequested = false;
    }

    @Test
    public void reportedSightingIsFoundWhereTheMarkerStood() throws Exception {
        // Opens the screen the way a user does: the home screen's floating menu item whose icon is
        // pokemonbtn.
        Intent selectIntent = TestBackend.openFromMenu(TestBackend.startHome(), R.drawable.pokemonbtn);
        assertEquals(SelectActivity.class.getName(), selectIntent.getComponent().getClassName());

        ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class, selectIntent).setup();
        Spinner spinner = select.get().findViewById(R.id.pokemon_spinner);
        // Entry 0 is blank and entries 1 and 2 are the two place kinds; pokemon follow after them.
        assertEquals("", spinner.getItemAtPosition(0));
        assertEquals("Gym", spinner.getItemAtPosition(1));
        assertEquals("Pokestop", spinner.getItemAtPosition(2));
        // ArrayAdapter.getPosition gives -1 for an absent item, so this checks that Pichu is not
        // offered for reporting.
        assertEquals(-1, ((ArrayAdapter<String>) spinner.getAdapter()).getPosition("Pichu"));
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition("Pikachu"));
        // With real spinner selection, the listener runs on a layout pass posted to the looper, so
        // idle() is what fills pokemonNameId.
        idle();
        assertEquals("Pikachu", ((TextView) select.get().findViewById(R.id.pokemonNameId)).getText().toString());
        // Picks the time of day; the extra checked below shows "afternoon" travelling on to
        // DragActivity.
        select.get().findViewById(R.id.afternoonLayout).performClick();
        select.get().findViewById(R.id.submit).performClick();
        // Robolectric only records the intent, so DragActivity is built explicitly by openDrag.
        Intent dragIntent = shadowOf(select.get()).getNextStartedActivity();
        assertEquals("afternoon", dragIntent.getStringExtra("time"));

        DragActivity drag = openDrag(select, dragIntent);
        GoogleMap map = mapOf(drag);
        // The fix comes after the map exists, and the single marker must stand at it.
        fix(40.0, 10.0);
        assertEquals(1, map.getMarkers().size());
        assertEquals(40.0, map.getMarkers().get(0).getPosition().latitude, 1e-9);

        confirm(drag, select);
        // The id comes from the Pokemon parcel in the intent, so the search uses exactly the id
        // that the report sent.
        String pikachuId = ((Pokemon) dragIntent.getParcelableExtra("pokemon")).getId();
        // The flags are gyms=false, pokemon=true, pokestops=false; index 0 of the result holds the
        // pokemon list.
        List<ListingDetails> found = (List<ListingDetails>) search(pikachuId, "40.0", "10.0", false, true, false)[0];
        assertEquals(1, found.size());
        assertEquals(40.0, Double.parseDouble(found.get(0).getLatitude()), 1e-9);
        assertEquals(10.0, Double.parseDouble(found.get(0).getLongitude()), 1e-9);
    }

    @Test
    public void gymFoundBySearchBoxIsReportedAsGym() throws Exception {
        ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class).setup();
        // The search view has to be opened before its text field, search_src_text, can be typed
        // into.
        select.get().findViewById(R.id.searchBtnId).performClick();
        TextView searchText = select.get().findViewById(R.id.search_src_text);
        searchText.setText("gym");
        // Firing the IME search action runs the query; the lowercase "gym" still selects the "Gym"
        // entry.
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("Gym", ((TextView) select.get().findViewById(R.id.pokemonNameId)).getText().toString());
        select.get().findViewById(R.id.submit).performClick();
        Intent dragIntent = shadowOf(select.get()).getNextStartedActivity();
        // A gym choice travels to DragActivity as the isGym flag.
        assertTrue(dragIntent.getBooleanExtra("isGym", false));

        DragActivity drag = openDrag(select, dragIntent);
        fix(-30.0, 60.0);
        confirm(drag, select);
        // All three kinds are asked for, so the assertions below also prove that the gym landed in
        // no other list.
        Object[] found = search(null, "-30.0", "60.0", true, true, true);
        List<ItemDetails> gyms = (List<ItemDetails>) found[1];
        assertEquals(1, gyms.size());
        assertEquals(-30.0, Double.parseDouble(gyms.get(0).getLatitude()), 1e-9);
        assertEquals(60.0, Double.parseDouble(gyms.get(0).getLongitude()), 1e-9);
        assertEquals(0, ((List<?>) found[0]).size());
        assertEquals(0, ((List<?>) found[2]).size());
    }

    @Test
    public void pokestopGoesWhereTheMapWasTapped() throws Exception {
        ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class).setup();
        Spinner spinner = select.get().findViewById(R.id.pokemon_spinner);
        // Position 2 is the Pokestop entry, as the first test asserted.
        spinner.setSelection(2);
        idle();
        select.get().findViewById(R.id.submit).performClick();
        // A fix is given both before DragActivity exists and again after its map is ready.
        fix(50.0, -100.0);
        DragActivity drag = openDrag(select, shadowOf(select.get()).getNextStartedActivity());
        GoogleMap map = mapOf(drag);
        fix(50.0, -100.0);

        View surface = ((SupportMapFragment) drag.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        // The tap lands 100 px right of the map centre on the same row, so the marker moves east
        // while its latitude stays put.
        tap(surface, surface.getWidth() / 2f + 100, surface.getHeight() / 2f);
        assertEquals(1, map.getMarkers().size());
        LatLng moved = map.getMarkers().get(0).getPosition();
        // The looser 1e-6 tolerance allows for the pixel-to-LatLng projection of the tap.
        assertEquals(50.0, moved.latitude, 1e-6);
        assertTrue(moved.longitude > -100.0);

        confirm(drag, select);
        Object[] found = search(null, "50.0", "-100.0", true, true, true);
        List<ContactInfo> stops = (List<ContactInfo>) found[2];
        assertEquals(1, stops.size());
        // The stored pokestop must match the dragged marker's position and not the original fix at
        // (50, -100).
        assertEquals(moved.latitude, Double.parseDouble(stops.get(0).getLatitude()), 1e-9);
        assertEquals(moved.longitude, Double.parseDouble(stops.get(0).getLongitude()), 1e-9);
        assertEquals(0, ((List<?>) found[1]).size());
    }

    @Test
    public void submitWithNothingChosenPromptsForAPokemon() throws Exception {
        // Loads the pokemon list, so that the spinner lists Pikachu even when no earlier step has
        // loaded it.
        TestBackend.loadPokemon();
        ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class).setup();
        Spinner spinner = select.get().findViewById(R.id.pokemon_spinner);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition("Pikachu"));
        idle();
        // Going back to the blank entry after a real choice checks that the earlier pick does not
        // stick.
        spinner.setSelection(0);
        idle();
        select.get().findViewById(R.id.submit).performClick();
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertEquals(app.getString(R.string.selectpokemon),
                ((TextView) prompt.findViewById(R.id.messageId)).getText().toString());
        // A null here means that submit started no activity, so no DragActivity was opened.
        assertNull(shadowOf(select.get()).getNextStartedActivity());
    }

    /**
     * Pauses and stops the select screen as the system does when another screen covers it;
     * confirm() later restarts it. The idle lets the map and the location client get ready.
     */
    private static DragActivity openDrag(ActivityController<SelectActivity> select, Intent intent) {
        select.pause().stop();
        DragActivity drag = Robolectric.buildActivity(DragActivity.class, intent).setup().get();
        idle();
        return drag;
    }

    /** Submits, answers yes, and waits until the report is sent and both screens close. */
    private static void confirm(final DragActivity drag, ActivityController<SelectActivity> select) throws Exception {
        drag.findViewById(R.id.submit).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(drag.getString(R.string.confirmSighting),
                ((TextView) dialog.findViewById(R.id.messageId)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        // The report is sent over the network, so this pumps the looper until DragActivity
        // finishes, for up to ten seconds.
        TestBackend.waitFor(drag::isFinishing);
        // The extra 200 ms of looper time lets the dialog's dismissal run before the assertion
        // that it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        // Brings the stopped select screen back, and it is expected to close itself once the
        // report is done.
        select.restart().start().resume();
        assertTrue(select.get().isFinishing());
        // The static flag must be cleared once the select screen has finished.
        assertFalse(SelectActivity.finishRequested);
    }

    /** The app's SearchTask at a point: {pokemon, gyms, pokestops}. */
    private Object[] search(String pokemonId, String lat, String lon, boolean gyms, boolean pokemon, boolean pokestops) throws Exception {
        // Filled by the callback in the order pokemon, gyms, pokestops; the array is needed
        // because the lambda can't assign a local.
        final Object[] result = new Object[3];
        new SearchTask(app, (found, gymList, stopList) -> {
            result[0] = found;
            result[1] = gymList;
            result[2] = stopList;
        }, pokemonId, lat, lon, gyms, pokemon, pokestops).execute();
        // Every caller passes pokemon=true; the wait only needs the callback to deliver a non-null
        // first list.
        TestBackend.waitFor(() -> result[0] != null);
        return result;
    }
}
