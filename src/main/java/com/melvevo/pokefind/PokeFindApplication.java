package com.melvevo.pokefind;

import android.content.Context;
import android.support.b.a;
import android.support.b.b;

import com.melvevo.pokefind.utils.ApiConfig;

/**
 * Application entry point for the process; startup work is split between attachBaseContext and
 * onCreate.
 */
public class PokeFindApplication extends b {

    @Override
    protected void attachBaseContext(Context base) {
        // The base context has to be attached first; a.a(this) is called only after that.
        super.attachBaseContext(base);
        a.a(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process start, after attachBaseContext has finished.
        new com.b.a.a.a_2().a(false).a(this, ApiConfig.sdkKey);
    }
}
