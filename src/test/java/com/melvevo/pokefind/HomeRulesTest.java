/*
 * Builds backend-shaped JSON in code and hands it to ServerResponseParser, then checks the parsed
 * Pokemon objects, PokemonRepository's type filter, a Parcel round trip per pokemon and the
 * favourites kept by AppPreferences. The parse test swaps its result into the static
 * PokemonRepository.allPokemon, which filterByType reads, and restores the previous list in
 * finally. The favourites test works on the AppPreferences singleton and calls init a second time
 * before its final checks.
 */
package com.melvevo.pokefind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.utils.AppPreferences;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.melvevo.pokefind.utils.ServerResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the home list rests on: the list parse, the type filter, the parcel a pokemon travels
 * in and the stored favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    /**
     * The stats hold three entries for id 25 and one for id 4 whose timestamp uses a space instead
     * of the T and Z form. The pokemon array lists Pikachu, Charmander and a Fire/Flying
     * Charizard, and Charizard has no stats at all.
     */
    private static final String LIST = "{\"error\":false,\"message\":{\"stats\":[["
            + "{\"type\":\"25\",\"count\":\"5\",\"timestamp\":\"2020-01-01T10:00:00.000Z\"},"
            + "{\"type\":\"25\",\"count\":\"3\",\"timestamp\":\"2020-01-02T10:00:00.000Z\"},"
            + "{\"type\":\"25\",\"count\":\"7\",\"timestamp\":\"2020-01-01T12:00:00.000Z\"},"
            + "{\"type\":\"4\",\"count\":\"9\",\"timestamp\":\"2020-01-03 10:00:00\"}"
            + "]],\"pokemon\":["
            + pokemon("25", "#025", "Pikachu", "Electric") + ","
            + pokemon("4", "#004", "Charmander", "Fire") + ","
            + pokemon("6", "#006", "Charizard", "Fire", "Flying") + "]}}";

    /**
     * Builds one pokemon entry: a types array with one t_title object per vararg, and an info
     * object with id, name, number, an image path made from the id and the coefficients 1.5, 1.25
     * and 1.75. With no types the array is empty, as for Ditto below.
     */
    private static String pokemon(String id, String number, String name, String... types) {
        StringBuilder sb = new StringBuilder("{\"types\":[");
        for (int i = 0; i < types.length; i++) {
            // A comma goes before every type but the first, so Fire, Flying gives two objects
            // separated by one comma.
            sb.append(i > 0 ? "," : "").append("{\"t_title\":\"").append(types[i]).append("\"}");
        }
        return sb.append("],\"info\":{\"p_id\":\"").append(id).append("\",\"p_name\":\"").append(name)
                .append("\",\"p_description\":\"d\",\"p_number\":\"").append(number)
                .append("\",\"im_url\":\"example.com/").append(id)
                .append(".png\",\"coef1\":\"1.5\",\"coef2\":\"1.25\",\"coef3\":\"1.75\"}}").toString();
    }

    @Test
    public void parseKeepsLatestCountPerIdSkipsBadTimestampsAndFiltersByType() {
        // allPokemon is static and shared across tests, so the old list is kept here and put back
        // in finally, even when an assertion fails.
        ArrayList<Pokemon> held = PokemonRepository.allPokemon;
        try {
            PokemonRepository.allPokemon = ServerResponseParser.parsePokemons(RuntimeEnvironment.getApplication(), LIST);
            Pokemon pikachu = PokemonRepository.allPokemon.get(0);
            // Of Pikachu's counts 5, 3 and 7, the 3 carries the latest timestamp, so the entry
            // with the latest timestamp wins, not the largest count or the last entry in the
            // array.
            assertEquals("3 spotted", pikachu.getSpottedCount());
            // Charmander's only entry has the space-separated timestamp and is skipped, so it
            // reads as never spotted.
            assertEquals("Not spotted yet", PokemonRepository.allPokemon.get(1).getSpottedCount());
            assertEquals(1.5f, pikachu.getCoef1(), 0);
            assertEquals(1.25f, pikachu.getCoef2(), 0);
            assertEquals(1.75f, pikachu.getCoef3(), 0);

            // The filter keeps parse order, and All returns everything. A pokemon matches when any
            // of its types equals the one asked for, so Flying finds Charizard by its second type,
            // and an unused type gives an empty list.
            assertEquals(Arrays.asList("Pikachu", "Charmander", "Charizard"), names(PokemonRepository.filterByType("All")));
            assertEquals(Arrays.asList("Charmander", "Charizard"), names(PokemonRepository.filterByType("Fire")));
            assertEquals(Arrays.asList("Charizard"), names(PokemonRepository.filterByType("Flying")));
            assertEquals(Arrays.asList(), names(PokemonRepository.filterByType("Steel")));
        } finally {
            PokemonRepository.allPokemon = held;
        }
    }

    @Test
    public void parcelKeepsEachPokemonsTypes() {
        // Ditto is built with no types, so the round trip covers both a two-type list and an empty
        // one; the stats array is empty.
        String list = "{\"error\":false,\"message\":{\"stats\":[[]],\"pokemon\":["
                + pokemon("6", "#006", "Charizard", "Fire", "Flying") + "," + pokemon("132", "#132", "Ditto") + "]}}";
        ArrayList<Pokemon> parsed = ServerResponseParser.parsePokemons(RuntimeEnvironment.getApplication(), list);
        assertEquals(2, parsed.size());
        for (Pokemon pokemon : parsed) {
            Parcel parcel = Parcel.obtain();
            pokemon.writeToParcel(parcel, 0);
            // Reading must start where writing began, so the position is reset to 0 before the
            // Pokemon is rebuilt from the parcel.
            parcel.setDataPosition(0);
            assertEquals(pokemon.getTypes(), new Pokemon(parcel).getTypes());
            parcel.recycle();
        }
    }

    @Test
    public void favouritesRoundTripByNumber() {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.init(RuntimeEnvironment.getApplication());
        // Adding #025 twice still counts once, giving 2 with #133, so favourites behave as a set
        // keyed by number.
        preferences.addFavorite("#025");
        preferences.addFavorite("#025");
        preferences.addFavorite("#133");
        assertEquals(2, preferences.getFavoriteCount());

        preferences.removeFavorite("#025");
        // init runs again before the checks, so they must hold after a second init as well as
        // before it.
        preferences.init(RuntimeEnvironment.getApplication());
        assertFalse(preferences.isFavorite("#025"));
        assertTrue(preferences.isFavorite("#133"));
        // A null number counts as not a favourite and does not throw.
        assertFalse(preferences.isFavorite(null));
        assertEquals(1, preferences.getFavoriteCount());
    }

    private static List<String> names(List<Pokemon> pokemons) {
        List<String> names = new ArrayList<>();
        for (Pokemon pokemon : pokemons) {
            names.add(pokemon.getName());
        }
        return names;
    }
}
