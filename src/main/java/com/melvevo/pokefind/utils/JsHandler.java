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
 * go to the listener on the UI thread: the level table as SpawnStats (ratio = level, averageTime =
 * CP multiplier, rank = stardust, count = candy of the power-up that reaches that level), the IV
 * combinations as GeoPoint (latitude = level, width/height/zoomLevel = attack/defense/stamina IV,
 * longitude = perfection 0..1) and the base stats as SightingCounts (spotted = attack, caught =
 * defense, seen = stamina).
 */
public class JsHandler {

    private final Activity activity;
    private final WebView webView;
    private final SearchListener listener;

    public JsHandler(Activity activity, WebView webView, SearchListener listener) {
        this.activity = activity;
        this.webView = webView;
        this.listener = listener;
    }

    public void allLevels() {
        webView.loadUrl("javascript:allLevels()");
    }

    public void allIvs(String number, int cp, int hp, int dust, boolean noPowerUp) {
        webView.loadUrl("javascript:allIvs('" + number + "'," + cp + "," + hp + "," + dust + "," + noPowerUp + ")");
    }

    public void baseStats(String number) {
        webView.loadUrl("javascript:baseStats('" + number + "')");
    }

    @JavascriptInterface
    public void levelsFound(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        final ArrayList<SpawnStats> levels = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            SpawnStats stats = new SpawnStats();
            stats.ratio = item.getDouble("level");
            stats.averageTime = item.getDouble("cpm");
            stats.rank = item.getInt("dust");
            stats.count = item.getInt("candy");
            levels.add(stats);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPokemonsFound(levels);
            }
        });
    }

    @JavascriptInterface
    public void ivsFound(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        final ArrayList<GeoPoint> ivs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            GeoPoint point = new GeoPoint();
            point.latitude = item.getDouble("level");
            point.width = item.getInt("attack");
            point.height = item.getInt("defense");
            point.zoomLevel = item.getInt("stamina");
            point.longitude = item.getDouble("perfection");
            ivs.add(point);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPokestopsFound(ivs);
            }
        });
    }

    @JavascriptInterface
    public void baseStatsFound(String json) throws JSONException {
        JSONObject item = new JSONObject(json);
        final SightingCounts stats = new SightingCounts();
        stats.spotted = item.getInt("attack");
        stats.caught = item.getInt("defense");
        stats.seen = item.getInt("stamina");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onLocationFound(stats);
            }
        });
    }
}
