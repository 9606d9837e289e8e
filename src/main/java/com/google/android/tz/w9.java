/*
 * Shows activity_main, places the ads module's banner in banner_container and loads it. It then
 * calls prepare, so the module's setup begins with the first screen.
 */
package com.google.android.tz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evdenia.dodgewallpaper.R;
import com.evdenia.services.ads.AdMobModule;

/**
 * The launcher activity: shows its screen with the banner and sets the ads module going.
 */
public class w9 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdMobModule ads = Kernel.instance().ads();
        View banner = ads.createView(this, null);
        ((ViewGroup) findViewById(R.id.banner_container)).addView(banner);
        // The banner is attached to the layout before it is loaded.
        ads.loadBanner(this, banner);
        ads.prepare(this);
    }

    public void K(long delay) {
    }
}
