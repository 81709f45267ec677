package com.cyrador.app;

import android.app.Application;

import com.cyrador.utils.AdManager;
import com.cyrador.utils.FirebaseConfigManager;

/**
 * Application start-up: initialises ads, loads the Firestore config and, once that load ends either
 * way, sets up app-open ads with whatever config is in force.
 */
public class CyraDorApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdManager.initialize(this);
        FirebaseConfigManager.loadConfig(new FirebaseConfigManager.OnConfigLoadedListener() {
            @Override
            public void onLoaded() {
                AdManager.initAppOpenAd(CyraDorApp.this);
            }

            @Override
            public void onError(Exception e) {
                AdManager.initAppOpenAd(CyraDorApp.this);
            }
        });
    }
}
