package com.melvevo.pokefind;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.melvevo.pokefind.utils.ApiConfig;
import com.flurry.android.FlurryAgent;

/**
 * Application entry point for the process; startup work is split between attachBaseContext and
 * onCreate.
 */
public class PokeFindApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // The base context has to be attached first; MultiDex.install(this) is called only after that.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process start, after attachBaseContext has finished.
        new FlurryAgent.Builder().withLogEnabled(false).build(this, ApiConfig.sdkKey);
    }
}
