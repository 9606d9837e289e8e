/*
 * Bridges the ads library's full-screen events to AdMobModule by writing its package-visible
 * fields directly. Both outcomes clear the held ad and the loading flag, then tell the module's
 * callback true or false. Only a dismissal goes on to load the next interstitial.
 */
package com.evdenia.services.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Follows a shown interstitial: reports its end to the module's callback and loads the next one.
 */
class AdShowCallback extends FullScreenContentCallback {

    /**
     * Gives access to the module and to the context used for the next load.
     */
    final AdMobLoadListener listener;

    AdShowCallback(AdMobLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // End runs first, so the callback hears the result and the fields are cleared before
        // loadInterstitial starts.
        end(true);
        listener.adMobModule.loadInterstitial(listener.context);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // A failed show starts no new load, so the module holds no ad afterwards.
        end(false);
    }

    /**
     * Drops the used ad from the module and reports the result to its callback.
     */
    private void end(boolean result) {
        AdMobModule adMobModule = listener.adMobModule;
        // A full-screen ad is shown once, so the used one is let go here.
        adMobModule.interstitialAd = null;
        adMobModule.loading = false;
        // The callback is optional; with none set, the result goes nowhere.
        if (adMobModule.callback != null) {
            adMobModule.callback.onResult(result);
        }
    }
}
