package com.caltavio.app;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.caltavio.app.model.HgsRegion;

/**
 * Sets up what the static helpers need before any screen runs: AppConfig's context, the local
 * database, and the shipped region table on first start.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(this);
        ActiveAndroid.initialize(this);
        HgsRegion.loadIfEmpty(this);
    }
}
