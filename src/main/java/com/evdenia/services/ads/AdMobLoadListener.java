/*
 * Receives the result of one interstitial load started by AdMobModule.loadInterstitial and writes
 * it into that module's shared fields. On success it stores the ad, sets loading, attaches an
 * AdShowCallback built from this listener, and shows the ad at once if showInterstitial asked for
 * that. On failure it resets the module's state, reports false and logs a warning.
 */
package com.evdenia.services.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.tz.Kernel;
import com.google.android.tz.w9;

class AdMobLoadListener extends InterstitialAdLoadCallback {

    final AdMobModule adMobModule;
    final w9 context;

    AdMobLoadListener(AdMobModule adMobModule,w9 context){
        this.adMobModule = adMobModule;
        this.context = context;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        adMobModule.interstitialAd = interstitialAd;
        adMobModule.loading = true;
        adMobModule.interstitialAd.setFullScreenContentCallback(new AdShowCallback(this));
        if (adMobModule.showWhenLoaded) {
            // Cleared before showing, so a later load does not show its ad unless a new request
            // sets the flag again.
            adMobModule.showWhenLoaded = false;
            interstitialAd.show(context);
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // Clearing the held ad makes the next showInterstitial start a fresh load, and a show
        // waiting for this load is dropped. The module's current callback then gets false.
        adMobModule.interstitialAd = null;
        adMobModule.loading = false;
        adMobModule.showWhenLoaded = false;
        if(adMobModule.callback != null){
            adMobModule.callback.onResult(false);
        }
        Kernel.instance().logger().warn(adMobModule.tag, "onAdFailedToLoad:"+loadAdError.getMessage());
    }
}
