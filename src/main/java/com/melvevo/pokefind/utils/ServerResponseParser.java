/*
 * Turns JSON replies from the server into app objects. Each reply is an object with a boolean
 * error flag and a message field, and each parser reads message only when error is false,
 * otherwise returning an empty result, null or false. Parsing errors are caught and logged rather
 * than thrown, so callers get whatever was built before the failure. parseTimestamp is the only
 * helper, used to pick the newest sighting count for each Pokémon.
 */
package com.melvevo.pokefind.utils;

import android.content.Context;
import android.util.Log;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.items.ListingDetails;
import com.melvevo.pokefind.items.ContactInfo;
import com.melvevo.pokefind.items.ItemDetails;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.items.Trade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerResponseParser {


    /**
     * Builds the Pokémon list in two passes over message: first stats[0] gives the latest sighting
     * count per numeric type id, then each entry of pokemon becomes a Pokemon with its type
     * titles, coefficients and a spotted-count label. Returns an empty list on an error reply, and
     * on any malformed field stops and returns the Pokémon added so far.
     */
    public static ArrayList<Pokemon> parsePokemons(Context context, String result) {
        ArrayList<Pokemon> pokemons = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            Boolean err = json.getBoolean("error");
            if (!err) {
                JSONArray stats = json.getJSONObject("message").getJSONArray("stats").getJSONArray(0);

                // Both arrays are indexed by type id, so ids must lie between 0 and 799; any other
                // id throws in the first pass and the method returns an empty list. Slots start as
                // null and 0.
                String[] pokemonCount = new String[800];
                long[] pokemonTimestamp = new long[800];

                for (int i = 0; i < stats.length(); i++) {
                    int pId = Integer.parseInt(stats.getJSONObject(i).getString("type"));
                    String timestamp = stats.getJSONObject(i).getString("timestamp");
                    // Example: two entries of type 25, count 3 at 10:00 and count 5 at 11:00,
                    // leave count 5 for id 25 in either order, and on a tie the first one stays. A
                    // timestamp that fails to parse becomes 0, which never beats the initial 0, so
                    // that entry is ignored.
                    long time = parseTimestamp(timestamp);
                    // keep the count of the most recent entry per type
                    if (parseTimestamp(timestamp) > pokemonTimestamp[pId]) {
                        pokemonCount[pId] = stats.getJSONObject(i).getString("count");
                        pokemonTimestamp[pId] = time;
                    }
                }

                JSONArray itemslist = json.getJSONObject("message").getJSONArray("pokemon");
                for (int i = 0; i < itemslist.length(); i++) {

                    ArrayList<String> pokemonTypes = new ArrayList<>();
                    JSONArray types = itemslist.getJSONObject(i).getJSONArray("types");
                    for (int j = 0; j < types.length(); j++) {
                        pokemonTypes.add(types.getJSONObject(j).getString("t_title").trim());
                    }

                    JSONObject pokemonInfo = itemslist.getJSONObject(i).getJSONObject("info");
                    String pId = pokemonInfo.getString("p_id");
                    String pName = pokemonInfo.getString("p_name");
                    String pDescription = pokemonInfo.getString("p_description");
                    String pNumber = pokemonInfo.getString("p_number");
                    String imageUrl = "https://"+pokemonInfo.getString("im_url");
                    // The same p_id, parsed as an int, indexes the count array filled from stats;
                    // a non-numeric id throws and ends parsing.
                    int id = Integer.parseInt(pokemonInfo.getString("p_id"));

                    Pokemon pk = new Pokemon(context, pName, "", imageUrl, 0, pNumber, pDescription, pId);
                    // Coefficients are read with getString and parsed as floats; a non-numeric
                    // value ends parsing with the list built so far.
                    pk.setCoef1(Float.parseFloat(pokemonInfo.getString("coef1")));
                    pk.setCoef2(Float.parseFloat(pokemonInfo.getString("coef2")));
                    pk.setCoef3(Float.parseFloat(pokemonInfo.getString("coef3")));

                    // With a stored count of 5 the label reads 5 followed by the spotted string;
                    // ids with no stats entry, or with only unparseable timestamps, get the
                    // not-spotted string instead.
                    if (pokemonCount[id] != null && pokemonCount[id].length() > 0) {
                        String pokemonSpotted = pokemonCount[id] + " " + context.getResources().getString(R.string.spotted);
                        pk.setSpottedCount(pokemonSpotted);
                    } else {
                        String pokemonNotSpotted = context.getResources().getString(R.string.notspotted);
                        pk.setSpottedCount(pokemonNotSpotted);
                    }


                    pk.setTypes(pokemonTypes);

                    pokemons.add(pk);
                }
            } else {
                Log.d(ApiConfig.appName, "Error getting pokemons info");
            }
        } catch (Exception e) {
            Log.d(ApiConfig.appName, "Problem parsing pokemons info " + e.getMessage());
        }
        return pokemons;
    }

    /**
     * True only when error is false and message is exactly the string ok; any other message, an
     * error reply or unparseable JSON gives false.
     */
    public static boolean isOkMessage(String result) {
        try {
            JSONObject json = new JSONObject(result);
            Boolean err = json.getBoolean("error");
            if (!err) {
                return json.getString("message").equals("ok");

            }
        } catch (Exception e) {
            Log.d(ApiConfig.appName, "Problem parsing locations info " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns a list of three lists in fixed positions: 0 holds Pokémon sightings as
     * ListingDetails, 1 holds pokestops as ContactInfo, and 2 holds gyms as ItemDetails. Callers
     * must read them by index and cast them. All three are always present, and they are empty when
     * the reply is an error or fails early.
     */
    public static ArrayList<ArrayList> parseLocations(String result) {
        ArrayList<ArrayList> al = new ArrayList<>();

        ArrayList<ListingDetails> pokemons = new ArrayList<>();
        ArrayList<ItemDetails> gyms = new ArrayList<>();
        ArrayList<ContactInfo> pokestops = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(result);
            Boolean err = json.getBoolean("error");
            if (!err) {//error==false
                JSONObject itemslist = json.getJSONObject("message");
                JSONArray pokemonList = itemslist.getJSONArray("pokemon");
                JSONArray pokestopList = itemslist.getJSONArray("pokestop");
                JSONArray gymList = itemslist.getJSONArray("gym");

                for (int i = 0; i < pokemonList.length(); i++) {
                    JSONObject item = pokemonList.getJSONObject(i);
                    // Entries that carry a count key are skipped in all three arrays; only entries
                    // without that key become objects.
                    if (!item.has("count")) {
                        String l_id = item.getString("l_id");
                        String l_lat = item.getString("l_lat");
                        String l_lon = item.getString("l_lon");
                        String p_id = item.getString("p_id");
                        String p_name = item.getString("p_name");
                        String p_number = item.getString("p_number");
                        String distance = item.getString("distance");
                        String timediff = item.getString("timeDiff");
                        String l_timestamp = item.getString("l_timestamp");

                        ListingDetails listingdetails = new ListingDetails();
                        listingdetails.setLocationId(l_id);
                        listingdetails.setLatitude(l_lat);
                        listingdetails.setLongitude(l_lon);
                        listingdetails.setPokemonId(p_id);
                        listingdetails.setPokemonName(p_name);
                        listingdetails.setPokemonNumber(p_number);
                        listingdetails.setDistance(distance);
                        listingdetails.setTimeDiff(timediff);
                        listingdetails.setTimestamp(l_timestamp);
                        pokemons.add(listingdetails);
                    }
                }

                for (int i = 0; i < pokestopList.length(); i++) {
                    JSONObject item = pokestopList.getJSONObject(i);
                    if (!item.has("count")) {
                        String ps_lat = item.getString("ps_lat");
                        String ps_lon = item.getString("ps_lon");
                        String ps_ts = item.getString("ps_ts");
                        String pokestop_id = item.getString("pokestop_id");
                        String distance = item.getString("distance");

                        ContactInfo listingdetails = new ContactInfo();
                        listingdetails.setDistance(distance);
                        listingdetails.setId(pokestop_id);
                        listingdetails.setLatitude(ps_lat);
                        listingdetails.setLongitude(ps_lon);
                        listingdetails.setTimestamp(ps_ts);
                        pokestops.add(listingdetails);
                    }
                }

                for (int i = 0; i < gymList.length(); i++) {
                    JSONObject item = gymList.getJSONObject(i);
                    if (!item.has("count")) {
                        String g_lat = item.getString("g_lat");
                        String g_lon = item.getString("g_lon");
                        String g_ts = item.getString("g_ts");
                        String gym_id = item.getString("gym_id");
                        String distance = item.getString("distance");

                        ItemDetails listingdetails = new ItemDetails();
                        listingdetails.setDistance(distance);
                        listingdetails.setLongitude(g_lon);
                        listingdetails.setLatitude(g_lat);
                        listingdetails.setId(gym_id);
                        listingdetails.setTimestamp(g_ts);
                        gyms.add(listingdetails);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(ApiConfig.appName, "Problem parsing locations info " + e.getMessage());
        }

        // The lists are added after the catch, so a malformed gym entry still returns the Pokémon
        // and pokestops parsed before it.
        al.add(0, pokemons);
        al.add(1, pokestops);
        al.add(2, gyms);

        return al;
    }


    /**
     * Here message is an array, not an object; each element needs all thirteen fields, and the
     * first missing field stops parsing and returns the trades built so far.
     */
    public static ArrayList<Trade> parseTrades(String result) {
        ArrayList<Trade> pokemons = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(result);
            Boolean err = json.getBoolean("error");
            if (!err) {
                JSONArray itemslist = json.getJSONArray("message");
                for (int i = 0; i < itemslist.length(); i++) {
                    JSONObject item = itemslist.getJSONObject(i);
                    String t_id = item.getString("t_id");
                    String pokemon_t_num = item.getString("pokemon_t_num");
                    String cp = item.getString("cp");
                    String pokemon_e1_num = item.getString("pokemon_e1_num");
                    String pokemon_e2_num = item.getString("pokemon_e2_num");
                    String pokemon_e3_num = item.getString("pokemon_e3_num");
                    String t_lat = item.getString("t_lat");
                    String t_lon = item.getString("t_lon");
                    String distance = item.getString("distance");
                    String l_timestamp = item.getString("timestamp");
                    String user_t = item.getString("user_t");
                    String count = item.getString("count");
                    String timeDiff = item.getString("timeDiff");
                    // The constructor's argument order differs from the read order: user_t and
                    // count come before timestamp, followed by distance and timeDiff.
                    Trade lc = new Trade(t_id, pokemon_t_num, cp, pokemon_e1_num, pokemon_e2_num, pokemon_e3_num, t_lat, t_lon, user_t, count, l_timestamp, distance, timeDiff);
                    pokemons.add(lc);
                }
            }
        } catch (Exception e) {
            Log.d(ApiConfig.appName, "Problem parsing trade info " + e.getMessage());
        }

        return pokemons;
    }


    /**
     * Returns message as a string when error is false; returns null for an error reply or when the
     * JSON or either key cannot be read.
     */
    public static String extractMessage(String result) {
        String message = null;
        try {
            JSONObject json = new JSONObject(result);
            Boolean err = json.getBoolean("error");
            if (!err) {
                message = json.getString("message");
            }
        } catch (Exception e) {
            Log.d(ApiConfig.appName, "Problem parsing locations info " + e.getMessage());
        }
        return message;
    }

    /**
     * False covers both an error reply and a reply that is not valid JSON or lacks a boolean error
     * key, so callers cannot tell these cases apart.
     */
    public static Boolean isNoError(String result) {
        try {
            JSONObject json = new JSONObject(result);
            Boolean err = json.getBoolean("error");
            return !err;
        } catch (Exception e) {
            Log.d(ApiConfig.appName, "Problem parsing response " + e.getMessage());
        }
        return false;
    }

    /**
     * Converts text in the pattern year-month-day, T, hour:minute:second.millis, Z into epoch
     * milliseconds. The Z is matched as a literal letter, so the time is read in the device's
     * default time zone. Any parse failure returns 0.
     */
    private static long parseTimestamp(String date) {
        long timestamp = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date d = null;
        try {
            d = sdf.parse(date);
            timestamp = d.getTime();
        } catch (Exception e) {
            Log.d(ApiConfig.appName, "Problem parsing date " + e.getMessage());
        }

        return timestamp;
    }
}
