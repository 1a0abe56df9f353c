/*
 * Holds static state that the screens share for the life of the process, with no synchronisation,
 * so it is meant to be used from the UI thread. allPokemon is the list every lookup searches,
 * using a linear scan that returns the first match or null. displayedPokemon and currentIndex are
 * the paging state that PokemonDetailsDialog reads and updates. It also holds helpers for dates,
 * time of day, thumbnails and trade text.
 */
package com.melvevo.pokefind.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.items.Trade;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Process-wide state shared by the screens: the pokemon list from the backend, the tab names, the
 * map filter flags and the list a details dialog pages through.
 */
public class PokemonRepository {

    public static ArrayList<Pokemon> allPokemon = new ArrayList<>();
    public static ArrayList<String> filterNames = new ArrayList<>();
    /**
     * Null until some caller assigns it.
     */
    public static LatLng currentLocation;

    public static boolean pokemonEnabled = true;
    public static boolean gymEnabled = true;
    public static boolean pokestopEnabled = true;
    public static boolean spawnEnabled = true;

    public static boolean isLoading = false;

    /**
     * Reassigned as a whole by setDisplayedPokemon, so it can be the caller's own list rather than
     * a copy.
     */
    public static ArrayList<Pokemon> displayedPokemon = new ArrayList<>();
    /**
     * Index into displayedPokemon; it is not checked when the list is replaced, so callers must
     * set both together.
     */
    public static int currentIndex = 0;

    /**
     * Turns every map layer back on.
     */
    public static void resetFlags() {
        pokemonEnabled = true;
        gymEnabled = true;
        pokestopEnabled = true;
        spawnEnabled = true;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Pokemon findByName(String name) {
        for (Pokemon pokemon : allPokemon) {
            // Case-insensitive, so "eevee" finds "Eevee"; the first match wins.
            if (pokemon.getName().equalsIgnoreCase(name)) {
                return pokemon;
            }
        }
        return null;
    }

    /**
     * Finds a pokemon by its number such as "#133".
     */
    public static Pokemon findByNumber(String number) {
        for (Pokemon pokemon : allPokemon) {
            // Exact match, so "133" does not find "#133".
            if (pokemon.getNumber().equals(number)) {
                return pokemon;
            }
        }
        return null;
    }

    /**
     * Finds a pokemon by its backend id (p_id), which Pokemon keeps as its notes.
     */
    public static Pokemon findByCode(String code) {
        for (Pokemon pokemon : allPokemon) {
            if (pokemon.getId().equals(code)) {
                return pokemon;
            }
        }
        return null;
    }

    /**
     * "All" gives every pokemon; any other name gives those tagged with that type.
     */
    public static ArrayList<Pokemon> filterByType(String type) {
        // "All" is matched case-sensitively, and it returns a copy, so callers can change the
        // result without touching allPokemon.
        if (type.equals("All")) {
            return new ArrayList<>(allPokemon);
        }
        ArrayList<Pokemon> filtered = new ArrayList<>();
        for (Pokemon pokemon : allPokemon) {
            // Exact, case-sensitive match on the type string, so "fire" does not match "Fire".
            if (pokemon.getTypes().contains(type)) {
                filtered.add(pokemon);
            }
        }
        return filtered;
    }

    public static void setDisplayedPokemon(ArrayList<Pokemon> pokemons) {
        displayedPokemon = pokemons;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Turns a backend time "yyyy-MM-dd HH:mm:ss" in UTC into the device's local date and time;
     * anything else comes back as it was.
     */
    public static String formatDate(String timestamp) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe and so cannot
        // be shared.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = utc.parse(timestamp);
            // The output formatter keeps the default time zone and locale, so the same input shows
            // a different hour and month name on each device.
            return new SimpleDateFormat("dd MMM yyyy, HH:mm").format(date);
        } catch (Exception e) {
            // A text that cannot be parsed lands here and is returned unchanged, for example
            // "soon".
            return timestamp;
        }
    }

    /**
     * "morning" before noon, "afternoon" before six, "evening" after.
     */
    public static String currentTimeOfDay() {
        // Read in the device's time zone; hour 11 gives "morning", 12 and 17 "afternoon", 18
        // "evening".
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 12) {
            return "morning";
        } else if (hour < 18) {
            return "afternoon";
        }
        return "evening";
    }

    /**
     * The icon asset of a pokemon number such as "#025" (icons/poke25.png), or null when there is
     * none.
     */
    public static Bitmap loadThumbnail(String number, Context context) {
        try {
            // "#025" becomes "025", then 25, so leading zeros are dropped: icons/poke25.png; a
            // number that is not numeric throws and gives null.
            String fileName = "icons/poke" + Integer.parseInt(number.replace("#", "").trim()) + ".png";
            InputStream stream = context.getAssets().open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The numbers of the pokemon a trade asks for, one a line; unknown or empty ids are left out.
     */
    public static String joinPokemonNames(Trade trade) {
        StringBuilder numbers = new StringBuilder();
        for (String code : new String[]{trade.getPokemonE1(), trade.getPokemonE2(), trade.getPokemonE3()}) {
            // Null ids are skipped without a lookup, and ids with no match in allPokemon are
            // skipped as well.
            Pokemon pokemon = code == null ? null : findByCode(code);
            if (pokemon != null) {
                // A newline goes only between entries, so a known E1 and E3 with a null E2 give
                // "#001\n#004", and no match at all gives "".
                if (numbers.length() > 0) {
                    numbers.append("\n");
                }
                numbers.append(pokemon.getNumber());
            }
        }
        return numbers.toString();
    }
}
