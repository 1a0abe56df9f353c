/*
 * Tests the trading screens against the local backend. Trades are placed either directly through
 * TradeListingTask (publish) or through PublishOfferActivity. The trades map is then opened from
 * the home menu, given a fix and refreshed, and its markers, list tabs, favourites, offer and
 * login screens are checked. Started activities are only recorded as intents, read with next() and
 * built explicitly. openMap stores the map screen's controller and GoogleMap in fields, which
 * tests use later to refresh or to restart the map screen. NATIVE graphics mode draws real
 * bitmaps, so sameAs compares pixels.
 */
package com.melvevo.pokefind;

import static com.melvevo.pokefind.TestBackend.card;
import static com.melvevo.pokefind.TestBackend.dialogMessage;
import static com.melvevo.pokefind.TestBackend.fix;
import static com.melvevo.pokefind.TestBackend.idle;
import static com.melvevo.pokefind.TestBackend.mapOf;
import static com.melvevo.pokefind.TestBackend.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.melvevo.pokefind.items.Trade;
import com.melvevo.pokefind.items.User;
import com.melvevo.pokefind.network.TradeListingTask;
import com.melvevo.pokefind.search.ToggleListener;
import com.melvevo.pokefind.ui.activities.LoginActivity;
import com.melvevo.pokefind.ui.activities.MainActivity;
import com.melvevo.pokefind.ui.activities.MakeOfferActivity;
import com.melvevo.pokefind.ui.activities.PublishOfferActivity;
import com.melvevo.pokefind.ui.activities.TradeFavoritesActivity;
import com.melvevo.pokefind.ui.activities.TradeListActivity;
import com.melvevo.pokefind.ui.activities.TradeMapActivity;
import com.melvevo.pokefind.utils.ApiConfig;
import com.melvevo.pokefind.utils.AppPreferences;
import com.melvevo.pokefind.utils.PokemonRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Trading through its screens, opened as the app opens them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradesTest {

    /**
     * Rebuilt before every test; openMap opens each trades map from its floating menu.
     */
    private MainActivity home;
    /**
     * The GoogleMap of the map screen openMap opened last; the tests wait on its marker count.
     */
    private GoogleMap map;
    /**
     * Kept so that tests can drive the map screen's lifecycle, letting it re-read stored state on
     * resume.
     */
    private ActivityController<TradeMapActivity> mapController;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen fills the pokemon list from the backend; the spinners, names and types
        // used here depend on it.
        TestBackend.waitFor(() -> PokemonRepository.allPokemon.size() > 0);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void tradesMapShowsNearbyTradesAndOpensTheTradeScreens() throws Exception {
        // Pikachu ("25") offered for codes 16 and 4 at (10, 10); the helper fixes the CP at "500".
        publish("25", "16", "4", 10, 10);
        TradeMapActivity mapScreen = openMap(10, 10);
        mapScreen.findViewById(R.id.refresh).performClick();
        // Two markers: the position marker and the trade.
        TestBackend.waitFor(() -> map.getMarkers().size() == 2);

        // Index 1 is the trade, since the position marker is the first one on the map.
        Marker trade = map.getMarkers().get(1);
        // The wanted codes are shown as "#" plus three zero-padded digits, one per line.
        assertEquals("#016\n#004", trade.getSnippet());
        assertEquals(PokemonRepository.formatDate(((Trade) trade.getTag()).getPostedDate()), trade.getTitle());
        assertNotNull(trade.getIcon());

        View window = tapMarker(mapScreen);
        assertTrue(((TextView) window.findViewById(R.id.titleId)).getText().toString().startsWith("Posted on "));
        // Two wanted pokemon show the second image and hide the third.
        assertEquals(View.VISIBLE, window.findViewById(R.id.trade2Img).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.trade3Img).getVisibility());
        // no user saved: the info window and the add button open the login screen
        ((View) window.getParent()).performClick();
        assertEquals(LoginActivity.class.getName(), next(mapScreen).getComponent().getClassName());
        mapScreen.findViewById(R.id.addBtnId).performClick();
        // With no user saved, the add button also leads to the login screen.
        assertEquals(LoginActivity.class.getName(), next(mapScreen).getComponent().getClassName());

        mapScreen.findViewById(R.id.listBtnId).performClick();
        Intent list = next(mapScreen);
        assertEquals(TradeListActivity.class.getName(), list.getComponent().getClassName());
        // The list screen receives the trades found around the fix, here just one.
        assertEquals(1, list.getStringArrayListExtra("trades").size());
        // The fix is kept in the shared repository as the current location.
        assertEquals(10, PokemonRepository.currentLocation.latitude, 1e-9);
    }

    @Test
    public void tradeListHeartsATradeAndTheFavouritesScreenListsIt() throws Exception {
        publish("25", "16", "", 20, 20);
        // Two trades 0.01 degrees apart in longitude, both within the area the map searches.
        publish("4", "7", "", 20, 20.01);
        TradeListActivity list = openList(20, 20, 3);
        RecyclerView all = tab(list, 0);
        assertEquals(2, all.getAdapter().getItemCount());

        View card = card(all, "Pikachu");
        // "500" is the CP that publish() gives to every trade.
        assertEquals("500", ((TextView) card.findViewById(R.id.cp)).getText().toString());
        assertEquals("0 people interested", ((TextView) card.findViewById(R.id.interestedCount)).getText().toString());
        // Tapping the heart updates the screen's favourite total at once.
        card.findViewById(R.id.favoriteFrame).performClick();
        assertEquals("1", ((TextView) list.findViewById(R.id.favoriteTotal)).getText().toString());

        list.findViewById(R.id.favoriteLayout).performClick();
        // The favourites screen is built from the intent the list started and shows only the
        // hearted trade.
        TradeFavoritesActivity faves = Robolectric.buildActivity(TradeFavoritesActivity.class, next(list)).setup().get();
        RecyclerView shown = faves.findViewById(R.id.pokemonList);
        idle();
        assertEquals(1, shown.getAdapter().getItemCount());
        assertNotNull(card(shown, "Pikachu"));
    }

    @Test
    public void tradeListTabsKeepTradesOfferingThatType() throws Exception {
        publish("25", "16", "", 30, 30); // Pikachu: Electric
        publish("16", "4", "", 30, 30.01); // Pidgey: Normal, Flying
        TradeListActivity list = openList(30, 30, 3);
        // Tab indices follow PokemonRepository.filterNames; a trade appears under each type of the
        // pokemon it offers.
        assertEquals(Arrays.asList("Pikachu"), names(tab(list, PokemonRepository.filterNames.indexOf("Electric"))));
        assertEquals(Arrays.asList("Pidgey"), names(tab(list, PokemonRepository.filterNames.indexOf("Flying"))));
        assertEquals(Arrays.asList("Pidgey"), names(tab(list, PokemonRepository.filterNames.indexOf("Normal"))));
        // A type with no trades gives an empty list rather than no tab.
        assertEquals(Arrays.asList(), names(tab(list, PokemonRepository.filterNames.indexOf("Water"))));
    }

    @Test
    public void tradeOfAnUnknownPokemonTakesNothingFromTheRowItReuses() throws Exception {
        // Fifteen Pikachu trades, 0.001 degrees apart in longitude, enough to fill more rows than
        // the screen shows at once.
        for (int i = 0; i < 15; i++) {
            publish("25", "16", "", 5, 100 + i * 0.001);
        }
        publish("999", "16", "", 5, 100.02); // no pokemon has this code, so it gets no marker
        // A user is saved, so a row tap would not be sent to the login screen; the unknown trade
        // must still start nothing.
        AppPreferences.getInstance().saveUser(new User("8", "Misty", "misty@example.com"));
        // Sixteen markers are the position marker plus the fifteen known trades; the unknown one
        // gets none.
        TradeListActivity list = openList(5, 100, 16);
        RecyclerView all = tab(list, 0);
        // The list still holds all sixteen trades, the unknown one included.
        assertEquals(16, all.getAdapter().getItemCount());

        // scrolled to the end, the last trade is bound into a row that showed a Pikachu trade
        for (int i = 0; i < 20; i++) {
            // Twenty scrolls of 100 px reach the end and force rows to be recycled.
            all.scrollBy(0, 100);
        }
        idle();
        View unknown = all.findViewHolderForAdapterPosition(15).itemView;
        // The reused row shows an empty name, so nothing from the earlier Pikachu row is left.
        assertEquals("", ((TextView) unknown.findViewById(R.id.name)).getText().toString());
        unknown.performClick();
        assertNull(next(list));
    }

    @Test
    public void tradeHeartRoundTripFollowsTheStoredIds() throws Exception {
        publish("25", "16", "", 40, 40);
        TradeListActivity list = openList(40, 40, 2);
        // The map screen's controller is recycled through stop and restart, so its onResume shows
        // the stored total.
        tab(list, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favoriteFrame).performClick();
        mapController.pause().stop().restart().start().resume();
        assertEquals("1", ((TextView) mapController.get().findViewById(R.id.favoriteTotal)).getText().toString());

        // a new list shows the stored heart, and one tap takes it away
        TradeListActivity again = Robolectric.buildActivity(TradeListActivity.class, list.getIntent()).setup().get();
        card(tab(again, 0), "Pikachu").findViewById(R.id.favoriteFrame).performClick();
        assertEquals("0", ((TextView) again.findViewById(R.id.favoriteTotal)).getText().toString());
        // Removing the heart also removes the stored trade, leaving the count at 0.
        assertEquals(0, AppPreferences.getInstance().getTradeCount());
    }

    @Test
    public void failedTradeSearchEndsTheLoadingOnTheListAndTheMap() throws Exception {
        publish("25", "16", "", 90, 90);
        TradeMapActivity found = openMap(90, 90);
        found.findViewById(R.id.refresh).performClick();
        TestBackend.waitFor(() -> map.getMarkers().size() == 2);
        // From here every request misses; the next test's setUp calls start(), which restores the
        // URL.
        ApiConfig.baseUrl = ApiConfig.baseUrl + "gone/"; // from here on the backend answers 404
        found.findViewById(R.id.listBtnId).performClick();
        // The list is built from the intent after the URL change, so its own request fails.
        TradeListActivity list = Robolectric.buildActivity(TradeListActivity.class, next(found)).setup().get();
        // The failed request still gives the tab an adapter, so tab() returns with an empty list
        // instead of waiting forever.
        assertEquals(0, tab(list, 0).getAdapter().getItemCount());

        TradeMapActivity mapScreen = openMap(90, 90);
        mapScreen.findViewById(R.id.refresh).performClick();
        // The hidden refresh button is taken as the sign that the failed query has ended.
        TestBackend.waitFor(() -> mapScreen.findViewById(R.id.refresh).getVisibility() == View.GONE);
        // Only the position marker, since no trades came back.
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void publishedTradeIsStoredAndFoundOnTheMap() throws Exception {
        // A user is saved, so the add button opens the publish screen and not the login screen.
        AppPreferences.getInstance().saveUser(new User("7", "Ash", "ash@example.com"));
        PublishOfferActivity publish = openPublish(50, 50);
        pick(publish, R.id.pokemon_spinner, "Pikachu");
        // Two picks on the second spinner fill the first and second wanted slots; the snippet
        // below shows both codes.
        pick(publish, R.id.pokemon_spinner_2, "Pidgey");
        pick(publish, R.id.pokemon_spinner_2, "Charmander");
        ((EditText) publish.findViewById(R.id.cp)).setText("640");
        publish.findViewById(R.id.createTradeBtn).performClick();
        // The screen finishes once the backend has stored the trade.
        TestBackend.waitFor(publish::isFinishing);

        // mapController holds the map screen that openPublish opened, at the same point.
        mapController.get().findViewById(R.id.refresh).performClick();
        TestBackend.waitFor(() -> map.getMarkers().size() == 2);
        Trade trade = (Trade) map.getMarkers().get(1).getTag();
        assertEquals("25", trade.getPokemonCode());
        assertEquals("640", trade.getCp());
        // The owner is the saved user's id.
        assertEquals("7", trade.getOwnerId());
        assertEquals("#016\n#004", map.getMarkers().get(1).getSnippet());
    }

    @Test
    public void publishingWithAMissingFieldShowsTheMessageAndSendsNothing() throws Exception {
        AppPreferences.getInstance().saveUser(new User("7", "Ash", "ash@example.com"));
        // The add button is tapped before the first location fix.
        mapController = Robolectric.buildActivity(TradeMapActivity.class, TestBackend.openFromMenu(home, R.drawable.trade_icon)).setup();
        TradeMapActivity mapScreen = mapController.get();
        idle();
        // The add button is pressed before any fix, so the publish screen has no position.
        mapScreen.findViewById(R.id.addBtnId).performClick();
        PublishOfferActivity publish = Robolectric.buildActivity(PublishOfferActivity.class, next(mapScreen)).setup().get();
        idle();
        publish.findViewById(R.id.createTradeBtn).performClick(); // nothing chosen
        assertEquals(publish.getString(R.string.missing_fields), dialogMessage());
        pick(publish, R.id.pokemon_spinner, "Pikachu");
        pick(publish, R.id.pokemon_spinner_2, "Pidgey");
        publish.findViewById(R.id.createTradeBtn).performClick(); // no CP
        assertEquals(publish.getString(R.string.missing_fields), dialogMessage());
        ((EditText) publish.findViewById(R.id.cp)).setText("640");
        publish.findViewById(R.id.createTradeBtn).performClick(); // no position known yet, so no marker
        assertEquals(publish.getString(R.string.missing_fields), dialogMessage());
        // All three refused attempts leave the screen open.
        assertFalse(publish.isFinishing());

        fix(60, 60);
        map = mapOf(mapScreen);
        mapScreen.findViewById(R.id.refresh).performClick();
        TestBackend.waitFor(() -> mapScreen.findViewById(R.id.refresh).getVisibility() == View.GONE);
        // Only the position marker, so none of the refused attempts reached the backend.
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void offerOnATradeIsCountedByTheBackend() throws Exception {
        publish("25", "16", "4", 70, 70);
        // With a user saved, tapping the info window opens the offer screen rather than login.
        AppPreferences.getInstance().saveUser(new User("8", "Misty", "misty@example.com"));
        TradeMapActivity mapScreen = openMap(70, 70);
        mapScreen.findViewById(R.id.refresh).performClick();
        TestBackend.waitFor(() -> map.getMarkers().size() == 2);
        ((View) tapMarker(mapScreen).getParent()).performClick();
        MakeOfferActivity offer = Robolectric.buildActivity(MakeOfferActivity.class, next(mapScreen)).setup().get();

        // The offer screen repeats the trade: what it offers, its CP and the two wanted pokemon.
        assertEquals("Pikachu", ((TextView) offer.findViewById(R.id.offerTextId)).getText().toString());
        assertEquals("500", ((TextView) offer.findViewById(R.id.offerCpId)).getText().toString());
        assertEquals("Pidgey", ((TextView) offer.findViewById(R.id.trade1Text)).getText().toString());
        assertEquals("Charmander", ((TextView) offer.findViewById(R.id.trade2Text)).getText().toString());
        assertEquals(View.GONE, offer.findViewById(R.id.trade3Img).getVisibility());
        pick(offer, R.id.pokemon_spinner, "Pidgey");
        // Picking Pidgey shows its thumbnail, loaded for "#016".
        assertTrue(shows(offer.findViewById(R.id.chooseImageId), PokemonRepository.loadThumbnail("#016", offer)));
        ((EditText) offer.findViewById(R.id.cp)).setText("300");
        offer.findViewById(R.id.makeOfferId).performClick();
        // The screen finishes once the backend has accepted the offer.
        TestBackend.waitFor(offer::isFinishing);

        mapScreen.findViewById(R.id.refresh).performClick();
        // Also waits for the tag, so the trade's data has been read again after the offer.
        TestBackend.waitFor(() -> map.getMarkers().size() == 2 && map.getMarkers().get(1).getTag() != null);
        // The backend now counts one interested user.
        assertEquals("1", ((Trade) map.getMarkers().get(1).getTag()).getInterestedCount());
    }

    @Test
    public void signInRegistersAndSavesTheUserAndSignOutClearsIt() throws Exception {
        TradeMapActivity mapScreen = openMap(80, 80);
        ImageView icon = mapScreen.findViewById(R.id.signInOutId);
        // Before sign-in the icon shows the signin drawable, compared pixel by pixel.
        assertTrue(shows(icon, BitmapFactory.decodeResource(mapScreen.getResources(), R.drawable.signin)));
        icon.performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(mapScreen)).setup().get();
        ((EditText) login.findViewById(R.id.nameInput)).setText("Brock");
        ((EditText) login.findViewById(R.id.emailInput)).setText("brock@example.com");
        login.findViewById(R.id.signInBtn).performClick();
        TestBackend.waitFor(login::isFinishing);
        String id = AppPreferences.getInstance().getUser().getId();
        // The id is given by the backend and must parse as a positive integer.
        assertTrue(Integer.parseInt(id) > 0);

        // Cycling the map screen's lifecycle makes it show the saved user's state on resume.
        mapController.pause().stop().restart().start().resume();
        assertTrue(shows(icon, BitmapFactory.decodeResource(mapScreen.getResources(), R.drawable.signout)));
        icon.performClick();
        assertEquals(mapScreen.getString(R.string.logout), dialogMessage());
        // Confirming the logout dialog clears the stored user and changes the icon back.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertNull(AppPreferences.getInstance().getUser());
        assertTrue(shows(icon, BitmapFactory.decodeResource(mapScreen.getResources(), R.drawable.signin)));
    }

    @Test
    public void refusedRegistrationShowsTheErrorAndSavesNoUser() throws Exception {
        TradeMapActivity mapScreen = openMap(-10, -10);
        mapScreen.findViewById(R.id.signInOutId).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(mapScreen)).setup().get();
        ((EditText) login.findViewById(R.id.nameInput)).setText("Gary");
        // The email is left empty, so the backend refuses the registration.
        login.findViewById(R.id.signInBtn).performClick(); // no email: the backend refuses
        // The hidden progress bar is the sign that the request has ended.
        TestBackend.waitFor(() -> login.findViewById(R.id.mainProgressBar).getVisibility() == View.GONE);
        assertEquals(login.getString(R.string.error), dialogMessage());
        assertFalse(login.isFinishing());
        // A refused registration stores no user.
        assertNull(AppPreferences.getInstance().getUser());
    }

    // ---- helpers ----

    /** Opens the trades map from the home screen's floating menu and gives it a location fix. */
    private TradeMapActivity openMap(double lat, double lon) throws Exception {
        Intent intent = TestBackend.openFromMenu(home, R.drawable.trade_icon);
        assertEquals(TradeMapActivity.class.getName(), intent.getComponent().getClassName());
        mapController = Robolectric.buildActivity(TradeMapActivity.class, intent).setup();
        TradeMapActivity screen = mapController.get();
        // Lets the map and the location client get ready before the fix, so the fix is not missed.
        idle();
        fix(lat, lon);
        // Also stored in the field, so tests can keep reading this screen's markers.
        map = mapOf(screen);
        return screen;
    }

    /** Opens the map at the point, refreshes until it shows the given number of markers, then opens the list. */
    private TradeListActivity openList(double lat, double lon, int markers) throws Exception {
        TradeMapActivity mapScreen = openMap(lat, lon);
        mapScreen.findViewById(R.id.refresh).performClick();
        TestBackend.waitFor(() -> map.getMarkers().size() == markers);
        mapScreen.findViewById(R.id.listBtnId).performClick();
        return Robolectric.buildActivity(TradeListActivity.class, next(mapScreen)).setup().get();
    }

    /** Shows the pager's tab and gives its list once its trades arrived. */
    private static RecyclerView tab(TradeListActivity list, int index) throws Exception {
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(index);
        RecyclerView[] found = new RecyclerView[1];
        TestBackend.waitFor(() -> {
            // "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives its
            // pages, so it finds the fragment of that index.
            Fragment page = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
            // Null until the page has a view holding the list.
            found[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.pokemonList);
            return found[0] != null && found[0].getAdapter() != null;
        });
        // One more idle run lets the adapter lay out its rows before the tests read them.
        idle();
        return found[0];
    }

    /** Opens the publish screen from the map's add button, with the same location fix. */
    private PublishOfferActivity openPublish(double lat, double lon) throws Exception {
        TradeMapActivity mapScreen = openMap(lat, lon);
        mapScreen.findViewById(R.id.addBtnId).performClick();
        PublishOfferActivity publish = Robolectric.buildActivity(PublishOfferActivity.class, next(mapScreen)).setup().get();
        idle();
        // The fix is sent again after the publish screen exists, so that screen also knows the
        // position; without one, publishing is refused.
        fix(lat, lon);
        return publish;
    }

    private static void pick(Activity screen, int spinnerId, String name) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i, false); // as a user's pick: Robolectric's setSelection(i) also calls the listener itself
                idle();
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * Casts to BitmapDrawable, so it only works for images set from bitmaps.
     */
    private static boolean shows(ImageView view, Bitmap expected) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
    }

    /** Taps the map's centre, where the newest marker stands, and gives the info window it opened. */
    private static View tapMarker(FragmentActivity screen) {
        ViewGroup surface = (ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        float x = surface.getWidth() / 2f;
        // 3 px above the centre, where the newest marker's icon is drawn.
        float y = surface.getHeight() / 2f - 3;
        TestBackend.tap(surface, x, y);
        // The info window is taken as the first child of the map view's last child.
        return ((ViewGroup) surface.getChildAt(surface.getChildCount() - 1)).getChildAt(0);
    }

    private static void publish(String offered, String wanted1, String wanted2, double lat, double lon) throws Exception {
        Boolean[] answer = new Boolean[1];
        // Only the accepted answer is kept; a cancel leaves it null and waitFor gives up after ten
        // seconds.
        new TradeListingTask(new ToggleListener() {
            @Override
            public void onEnabledChanged(boolean accepted) {
                answer[0] = accepted;
            }

            @Override
            public void onCancel() {
            }
        }, offered, "99", "500", wanted1, wanted2, "", String.valueOf(lat), String.valueOf(lon)).execute();
        TestBackend.waitFor(() -> answer[0] != null);
        // Fails here if the backend refused the trade.
        assertTrue(answer[0]);
    }

    private static Intent next(Activity from) {
        // Null if nothing has been started since the last call, because each call takes the
        // recorded intent off the queue.
        return shadowOf(from).getNextStartedActivity();
    }
}
