package com.melvevo.pokefind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melvevo.pokefind.items.ContactInfo;
import com.melvevo.pokefind.items.ItemDetails;
import com.melvevo.pokefind.items.ListingDetails;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.network.GenFileTask;
import com.melvevo.pokefind.network.SearchTask;
import com.melvevo.pokefind.ui.activities.DragActivity;
import com.melvevo.pokefind.ui.activities.MainActivity;
import com.melvevo.pokefind.ui.activities.SelectActivity;
import com.melvevo.pokefind.utils.PokemonRepository;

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
public class ReportJobTest {

    private Application app;

    /** Robolectric's own spinner fires every setSelection at once; the platform's fires on change, at layout. */
    @BeforeClass
    public static void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void defaultSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SelectActivity.finishRequested = false;
    }

    @Test
    public void reportedSightingIsFoundWhereTheMarkerStood() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.waitFor(() -> ((ViewPager) main.findViewById(R.id.pager)).getAdapter() != null);
        View decor = main.getWindow().getDecorView();
        MainActivityTest.find(decor, com.d.a.a.a_2.class).performClick();
        idle();
        huntButton(decor).performClick();
        Intent selectIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), selectIntent.getComponent().getClassName());

        ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class, selectIntent).setup();
        Spinner spinner = select.get().findViewById(R.id.pokemon_spinner);
        assertEquals("", spinner.getItemAtPosition(0));
        assertEquals("Gym", spinner.getItemAtPosition(1));
        assertEquals("Pokestop", spinner.getItemAtPosition(2));
        assertEquals(-1, ((ArrayAdapter<String>) spinner.getAdapter()).getPosition("Pichu"));
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition("Pikachu"));
        idle();
        assertEquals("Pikachu", ((TextView) select.get().findViewById(R.id.pokemonNameId)).getText().toString());
        select.get().findViewById(R.id.afternoonLayout).performClick();
        select.get().findViewById(R.id.submit).performClick();
        Intent dragIntent = shadowOf(select.get()).getNextStartedActivity();
        assertEquals("afternoon", dragIntent.getStringExtra("time"));

        DragActivity drag = openDrag(select, dragIntent);
        GoogleMap map = map(drag);
        fix(40.0, 10.0);
        assertEquals(1, map.getMarkers().size());
        assertEquals(40.0, map.getMarkers().get(0).getPosition().latitude, 1e-9);

        confirm(drag, select);
        String pikachuId = ((Pokemon) dragIntent.getParcelableExtra("pokemon")).getNotes();
        List<ListingDetails> found = (List<ListingDetails>) search(pikachuId, "40.0", "10.0", false, true, false)[0];
        assertEquals(1, found.size());
        assertEquals(40.0, Double.parseDouble(found.get(0).getPokemonName()), 1e-9);
        assertEquals(10.0, Double.parseDouble(found.get(0).getPokemonNumber()), 1e-9);
    }

    @Test
    public void gymFoundBySearchBoxIsReportedAsGym() throws Exception {
        ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class).setup();
        select.get().findViewById(R.id.searchBtnId).performClick();
        TextView searchText = select.get().findViewById(R.id.search_src_text);
        searchText.setText("gym");
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("Gym", ((TextView) select.get().findViewById(R.id.pokemonNameId)).getText().toString());
        select.get().findViewById(R.id.submit).performClick();
        Intent dragIntent = shadowOf(select.get()).getNextStartedActivity();
        assertTrue(dragIntent.getBooleanExtra("isGym", false));

        DragActivity drag = openDrag(select, dragIntent);
        fix(-30.0, 60.0);
        confirm(drag, select);
        Object[] found = search(null, "-30.0", "60.0", true, true, true);
        List<ItemDetails> gyms = (List<ItemDetails>) found[1];
        assertEquals(1, gyms.size());
        assertEquals(-30.0, Double.parseDouble(gyms.get(0).getTitle()), 1e-9);
        assertEquals(60.0, Double.parseDouble(gyms.get(0).getSubtitle()), 1e-9);
        assertEquals(0, ((List<?>) found[0]).size());
        assertEquals(0, ((List<?>) found[2]).size());
    }

    @Test
    public void pokestopGoesWhereTheMapWasTapped() throws Exception {
        ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class).setup();
        Spinner spinner = select.get().findViewById(R.id.pokemon_spinner);
        spinner.setSelection(2);
        idle();
        select.get().findViewById(R.id.submit).performClick();
        fix(50.0, -100.0);
        DragActivity drag = openDrag(select, shadowOf(select.get()).getNextStartedActivity());
        GoogleMap map = map(drag);
        fix(50.0, -100.0);

        View surface = ((SupportMapFragment) drag.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        tap(surface, surface.getWidth() / 2f + 100, surface.getHeight() / 2f);
        assertEquals(1, map.getMarkers().size());
        LatLng moved = map.getMarkers().get(0).getPosition();
        assertEquals(50.0, moved.latitude, 1e-6);
        assertTrue(moved.longitude > -100.0);

        confirm(drag, select);
        Object[] found = search(null, "50.0", "-100.0", true, true, true);
        List<ContactInfo> stops = (List<ContactInfo>) found[2];
        assertEquals(1, stops.size());
        assertEquals(moved.latitude, Double.parseDouble(stops.get(0).getName()), 1e-9);
        assertEquals(moved.longitude, Double.parseDouble(stops.get(0).getEmail()), 1e-9);
        assertEquals(0, ((List<?>) found[1]).size());
    }

    @Test
    public void submitWithNothingChosenPromptsForAPokemon() throws Exception {
        loadPokemon();
        ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class).setup();
        Spinner spinner = select.get().findViewById(R.id.pokemon_spinner);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition("Pikachu"));
        idle();
        spinner.setSelection(0);
        idle();
        select.get().findViewById(R.id.submit).performClick();
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertEquals(app.getString(R.string.selectpokemon),
                ((TextView) prompt.findViewById(R.id.messageId)).getText().toString());
        assertNull(shadowOf(select.get()).getNextStartedActivity());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loadPokemon() throws Exception {
        final boolean[] done = {false};
        new GenFileTask(app, () -> done[0] = true).execute();
        TestBackend.waitFor(() -> done[0]);
    }

    /** The floating menu item whose icon is the hunt button's. */
    private static View huntButton(View root) {
        if (root instanceof com.d.a.a.d && ((ViewGroup) root).getChildAt(0) instanceof ImageView
                && shadowOf(((ImageView) ((ViewGroup) root).getChildAt(0)).getDrawable()).getCreatedFromResId() == R.drawable.pokemonbtn) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = huntButton(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static DragActivity openDrag(ActivityController<SelectActivity> select, Intent intent) {
        select.pause().stop();
        DragActivity drag = Robolectric.buildActivity(DragActivity.class, intent).setup().get();
        idle();
        return drag;
    }

    private static GoogleMap map(DragActivity drag) {
        final GoogleMap[] map = {null};
        ((SupportMapFragment) drag.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /** A location fix from the device, as the fused location stand-in hears it. */
    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Submits, answers yes, and waits until the report is sent and both screens close. */
    private static void confirm(final DragActivity drag, ActivityController<SelectActivity> select) throws Exception {
        drag.findViewById(R.id.submit).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(drag.getString(R.string.confirmSighting),
                ((TextView) dialog.findViewById(R.id.messageId)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        TestBackend.waitFor(drag::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        select.restart().start().resume();
        assertTrue(select.get().isFinishing());
        assertFalse(SelectActivity.finishRequested);
    }

    /** The app's SearchTask at a point: {pokemon, gyms, pokestops}. */
    private Object[] search(String pokemonId, String lat, String lon, boolean gyms, boolean pokemon, boolean pokestops) throws Exception {
        final Object[] result = new Object[3];
        new SearchTask(app, (found, gymList, stopList) -> {
            result[0] = found;
            result[1] = gymList;
            result[2] = stopList;
        }, pokemonId, lat, lon, gyms, pokemon, pokestops).execute();
        TestBackend.waitFor(() -> result[0] != null);
        return result;
    }
}
