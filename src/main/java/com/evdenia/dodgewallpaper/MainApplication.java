/*
 * Starts the shared Kernel once per process, before any activity runs, handing it this
 * application.
 */
package com.evdenia.dodgewallpaper;

import android.app.Application;

import com.google.android.tz.Kernel;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Kernel.init(this);
    }
}
