/*
 * Shared plumbing for the Robolectric tests. A single BackendServer runs for the whole JVM, and
 * start() points ApiConfig.baseUrl at it before every test, which also undoes any change a test
 * made to the URL. The app's AsyncTasks deliver their results on the main looper, so waitFor()
 * keeps running that looper until a condition holds. The other helpers open screens from the home
 * menu, find views, feed location fixes and taps, fetch the GoogleMap, and run reporting tasks
 * while checking the backend's answer.
 */
package com.melvevo.pokefind;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.melvevo.pokefind.callbacks.BooleanCallback;
import com.melvevo.pokefind.network.GenFileTask;
import com.melvevo.pokefind.network.ReportLocationTask;
import com.melvevo.pokefind.ui.activities.MainActivity;
import com.melvevo.pokefind.utils.ApiConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import stubs.server.BackendServer;

/**
 * Starts the backend stand-in on a free loopback port, points ApiConfig at it, and waits for the
 * app's AsyncTasks while running the main looper. Also the helpers the test classes share.
 */
public final class TestBackend {

    /**
     * Static and started only once, so every test shares its data; the tests therefore report at
     * coordinates of their own.
     */
    private static BackendServer server;

    private TestBackend() {
    }

    /**
     * Synchronized so that two callers can't both see a null server and start it twice.
     */
    public static synchronized void start() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; getPort() below reads the one that was
            // chosen.
            server = new BackendServer(0, new File("stubs/server/data"), ApiConfig.secondaryKey);
            server.start();
        }
        // Reassigned on every call, not only on first start, so a URL changed by an earlier test
        // is restored.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.getPort() + "/api/";
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock, because the background threads that do the network
        // work run on real time, not on the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what is due first, so that a result already posted to the main thread arrives
            // before the condition is checked.
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Sleeping gives the background threads real time to make progress between looper
            // runs.
            Thread.sleep(20);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Only runs tasks due now and never moves the looper's clock; tests use idleFor where a
        // delay has to pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric's spinner calls its listener again on every setSelection, even to the position
     * already selected, which Android does not: CalcActivity's blank entry selects itself again and
     * would recurse. This switch gives the platform's own selection (the listener runs on layout).
     */
    public static void realSpinners(boolean on) {
        if (on) {
            // Must be set before the spinners are created, so it is called from @BeforeClass.
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
        } else {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Selects the spinner's entry of that name with setSelection(i) and lets 100 ms pass. */
    public static void select(Spinner spinner, String name) {
        // Items are compared with equals against the name, so this only finds adapters that hold
        // Strings.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // 100 ms of looper time lets the selection listener and anything it posts run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        }
        // Fails at once, rather than letting a test go on with the wrong selection.
        throw new AssertionError(name + " not listed");
    }

    /** The first view of that class in the tree, depth first, or null. */
    public static View find(View root, Class<?> type) {
        // The root itself counts, so a root of the wanted class is returned before any child is
        // searched.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the backend and the home screen and waits for its pager. */
    public static MainActivity startHome() throws Exception {
        start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen is only ready once its pager has an adapter, and that arrives after
        // network work; the wait is for that point.
        waitFor(() -> ((ViewPager) main.findViewById(R.id.pager)).getAdapter() != null);
        return main;
    }

    /** Opens the home screen's floating menu and taps the item showing the icon; gives the intent it started. */
    public static Intent openFromMenu(MainActivity main, int iconRes) {
        View decor = main.getWindow().getDecorView();
        // The main floating action button is the first of its class in the window's tree.
        find(decor, com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton.class).performClick();
        // The sub-items only appear once the menu has opened, which needs the looper to run.
        idle();
        View item = menuItem(decor, iconRes);
        assertNotNull(item);
        item.performClick();
        idle();
        // Null if the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The floating menu item whose icon is the given drawable, or null. */
    public static View menuItem(View root, int iconRes) {
        if (root instanceof com.oguzdev.circularfloatingactionmenu.library.SubActionButton) {
            // The first ImageView inside the sub-button carries its icon.
            ImageView icon = (ImageView) find(root, ImageView.class);
            // The shadow remembers which resource the drawable was created from, so the match is
            // on the resource id rather than on pixels.
            if (shadowOf(icon.getDrawable()).getCreatedFromResId() == iconRes) {
                return root;
            }
        }
        // Recurses into children whether or not this view was a sub-button, so nested sub-buttons
        // are also found.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = menuItem(((ViewGroup) root).getChildAt(i), iconRes);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The GoogleMap of the screen's R.id.map fragment. */
    public static GoogleMap mapOf(FragmentActivity screen) {
        GoogleMap[] found = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> found[0] = m);
        idle();
        // Null if the map was not ready when the looper ran.
        return found[0];
    }

    /** A location fix from the device, as the fused location stand-in hears it. */
    public static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The time and elapsed-realtime stamps are set to now, so the fix counts as current rather
        // than stale.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Simulating the fix on the LocationManager shadow hands it to every listener registered
        // with the location service.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        // Runs the listeners' posted work so that the screen has acted on the fix when this method
        // returns.
        idle();
    }

    /** A finger tapping the view at (x, y): down, and up 50 ms later. */
    public static void tap(View view, float x, float y) {
        // Both events share one down time; the up event is stamped 50 ms later without moving the
        // clock.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets click and marker handlers posted by the touch run.
        idle();
    }

    /** Runs one of the app's reporting tasks with its callback and waits until the backend said yes. */
    public static void report(Function<BooleanCallback, AsyncTask<Void, Void, Void>> task) throws Exception {
        // Null until the callback runs; Boolean rather than boolean, so "no answer yet" can be
        // told apart from false.
        final Boolean[] result = {null};
        task.apply(ok -> result[0] = ok).execute();
        waitFor(() -> result[0] != null);
        // A false answer from the backend fails the test at this point.
        assertTrue(result[0]);
    }

    /** Reports a sighting through the app's own ReportLocationTask and waits for the backend's yes. */
    public static void reportSighting(String lat, String lon, String time, String pokemonId) throws Exception {
        report(cb -> new ReportLocationTask(RuntimeEnvironment.getApplication(), cb, lat, lon, time, pokemonId));
    }

    /** Loads the pokemon list from the backend through the app's GenFileTask. */
    public static void loadPokemon() throws Exception {
        final boolean[] done = {false};
        // The callback only flips the flag; waitFor pumps the looper until it has run.
        new GenFileTask(RuntimeEnvironment.getApplication(), () -> done[0] = true).execute();
        waitFor(() -> done[0]);
    }

    /**
     * Casts without checking: the id must belong to a TextView inside root.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog, once the looper ran. */
    public static String dialogMessage() {
        // Runs the looper first, so that a dialog opened by the last click is the latest one.
        idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageId)).getText().toString();
    }

    /** The shown card of the list whose name is that. */
    public static View card(RecyclerView list, String name) {
        // Only looks at attached children, so a card scrolled out of view is not found even though
        // the adapter holds it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.name))) {
                return list.getChildAt(i);
            }
        }
        // The message lists the names that are shown, which helps when a card is missing.
        throw new AssertionError("no card " + name + " in " + names(list));
    }

    /** The names on the list's shown cards, in order. */
    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.name));
        }
        return names;
    }
}
