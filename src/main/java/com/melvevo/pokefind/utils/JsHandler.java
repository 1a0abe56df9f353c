/*
 * Calls functions in the page loaded into the WebView through javascript: URLs, and gets their
 * results back through the @JavascriptInterface methods. Each request and its answer are separate
 * calls: allLevels leads to levelsFound, allIvs to ivsFound and baseStats to baseStatsFound. Each
 * answer is parsed on the calling thread, and only the finished list or object is posted to the
 * listener on the UI thread.
 */
package com.melvevo.pokefind.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melvevo.pokefind.items.GeoPoint;
import com.melvevo.pokefind.items.SightingCounts;
import com.melvevo.pokefind.items.SpawnStats;
import com.melvevo.pokefind.search.SearchListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Runs the functions of js/ivcalc.js in the WebView and takes their answers (JSON strings) through
 * the @JavascriptInterface methods, which the page reaches under the name "JsHandler". The answers
 * go to the listener on the UI thread: the level table as SpawnStats (stardust and candy of the
 * power-up that reaches that level), the IV combinations as GeoPoint (perfection 0..1) and the
 * base stats as SightingCounts.
 */
public class JsHandler {

    /**
     * Used only to post results back to the UI thread.
     */
    private final Activity activity;
    private final WebView webView;
    private final SearchListener listener;

    public JsHandler(Activity activity, WebView webView, SearchListener listener) {
        this.activity = activity;
        this.webView = webView;
        this.listener = listener;
    }

    public void allLevels() {
        // Returns at once; the result arrives later through levelsFound, if the page calls it.
        webView.loadUrl("javascript:allLevels()");
    }

    public void allIvs(String number, int cp, int hp, int dust, boolean noPowerUp) {
        // The number is quoted as a JS string and the rest are written as JS literals, so
        // allIvs("#133", 500, 60, 2500, true) runs allIvs('#133',500,60,2500,true).
        webView.loadUrl("javascript:allIvs('" + number + "'," + cp + "," + hp + "," + dust + "," + noPowerUp + ")");
    }

    public void baseStats(String number) {
        webView.loadUrl("javascript:baseStats('" + number + "')");
    }

    /**
     * JavaScript interface methods run on a WebView background thread, not the UI thread, so the
     * result is posted to the UI thread with runOnUiThread.
     */
    @JavascriptInterface
    public void levelsFound(String json) throws JSONException {
        // A malformed string, or an item missing any key read below, throws JSONException before
        // anything is posted, so the listener is never called for that answer.
        JSONArray array = new JSONArray(json);
        final ArrayList<SpawnStats> levels = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            SpawnStats stats = new SpawnStats();
            // Keys "level", "cpm", "dust" and "candy" must all be present in every item.
            stats.level = item.getDouble("level");
            stats.cpMultiplier = item.getDouble("cpm");
            stats.stardust = item.getInt("dust");
            stats.candy = item.getInt("candy");
            levels.add(stats);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onLevelsFound(levels);
            }
        });
    }

    @JavascriptInterface
    public void ivsFound(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        // Fields are copied key by key; perfection is read as a double.
        final ArrayList<GeoPoint> ivs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            GeoPoint point = new GeoPoint();
            point.level = item.getDouble("level");
            point.attack = item.getInt("attack");
            point.defense = item.getInt("defense");
            point.stamina = item.getInt("stamina");
            point.perfection = item.getDouble("perfection");
            ivs.add(point);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onIvsFound(ivs);
            }
        });
    }

    @JavascriptInterface
    public void baseStatsFound(String json) throws JSONException {
        // A single object, not an array, unlike the two answers above.
        JSONObject item = new JSONObject(json);
        final SightingCounts stats = new SightingCounts();
        stats.attack = item.getInt("attack");
        stats.defense = item.getInt("defense");
        stats.stamina = item.getInt("stamina");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onBaseStatsFound(stats);
            }
        });
    }
}
