/*
 * Keeps app settings in one private SharedPreferences file through a single shared instance: a
 * saved user as Gson JSON, two sets of string ids for favorites and trades, and two integer
 * counters. init must run with a Context before any other method, because it creates both the
 * preferences and the one editor that every writer uses. Each writer commits at once, so its
 * change is stored before the method returns.
 */
package com.melvevo.pokefind.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melvevo.pokefind.items.User;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

public class AppPreferences {

    private SharedPreferences preferences;
    /**
     * One editor serves all writes, and each method commits its own puts, so edits from separate
     * calls are never batched together.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    private static AppPreferences instance = null;

    private AppPreferences() {
    }

    /**
     * Creates the instance on first call; it cannot read or write anything until init has been
     * given a Context.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public void setEvCounter(int i) {
        editor.putInt("evcounter", i);
        editor.commit();
    }

    /**
     * Calling this again with another Context replaces both the preferences and the editor.
     */
    public void init(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("PokemonFindPreferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void saveUser(User user) {
        Gson gson = new Gson();
        String userJson = gson.toJson(user);
        editor.putString("user", userJson);
        editor.commit();
    }

    public void addFavorite(String p_id) {
        Set<String> favorite = preferences.getStringSet("favorites", new HashSet<String>());
        if (!favorite.contains(p_id)) {
            favorite.add(p_id);
        }
        // The key is removed and committed before the set is put back, so the put lands on an
        // absent key instead of being compared with the same set object that was just read and
        // changed in place.
        editor.remove("favorites");
        editor.commit();
        editor.putStringSet("favorites", favorite);
        editor.commit();
    }

    public User getUser() {
        Gson gson = new Gson();
        String userJson = preferences.getString("user", "");
        // With no saved user the lookup yields the empty string, for which Gson returns null, so
        // callers get null until saveUser runs and again after clearUser.
        User user = gson.fromJson(userJson, User.class);
        return user;
    }

    public void setIvCounter(int i) {
        editor.putInt("ivcounter", i);
        editor.commit();
    }


    public void removeFavorite(String p_id) {
        Set<String> favorite = preferences.getStringSet("favorites", new HashSet<String>());
        favorite.remove(p_id);
        editor.remove("favorites");
        editor.commit();
        editor.putStringSet("favorites", favorite);
        editor.commit();
    }

    public void clearUser() {
        editor.remove("user");
        editor.commit();
    }


    public boolean isFavorite(String p_id) {
        Set<String> favorite = preferences.getStringSet("favorites", new HashSet<String>());
        Log.d("", "show all favorites: " + favorite);
        // A null id or a missing key gives false, since the key defaults to an empty set.
        if (favorite != null && p_id != null && favorite.contains(p_id)) {
            return true;
        } else {
            return false;
        }
    }

    public int getFavoriteCount() {
        int i = preferences.getStringSet("favorites", new HashSet<String>()).size();
        return i;
    }

    public void addTrade(String p_id) {
        Set<String> favorite = preferences.getStringSet("trade", new HashSet<String>());
        if (!favorite.contains(p_id)) {
            favorite.add(p_id);
        }
        // Uses the same remove, commit, put, commit order as the favorites set, for the same
        // reason.
        editor.remove("trade");
        editor.commit();
        editor.putStringSet("trade", favorite);
        editor.commit();
    }

    public int getTradeCount() {
        int i = preferences.getStringSet("trade", new HashSet<String>()).size();
        return i;
    }


    public void removeTrade(String p_id) {
        Set<String> favorite = preferences.getStringSet("trade", new HashSet<String>());
        favorite.remove(p_id);
        editor.remove("trade");
        editor.commit();
        editor.putStringSet("trade", favorite);
        editor.commit();
    }

    public int getEvCounter() {
        // Both counters read 0 until their setter has been called.
        return preferences.getInt("evcounter", 0);
    }


    public boolean isTrade(String p_id) {
        Set<String> favorite = preferences.getStringSet("trade", new HashSet<String>());
        Log.d("", "show all trade favorites: " + favorite);
        if (favorite != null && p_id != null && favorite.contains(p_id)) {
            return true;
        } else {
            return false;
        }
    }


    public int getIvCounter() {
        return preferences.getInt("ivcounter", 0);
    }


}
