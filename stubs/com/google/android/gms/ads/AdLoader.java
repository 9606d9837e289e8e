// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: a plain local
// replacement with only the members this app calls. No ad is fetched; loads succeed while the
// device has an active network and fail with a LoadAdError without one.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final Context context;
    private final NativeAd.OnNativeAdLoadedListener listener;
    private int loaded = 0;

    private AdLoader(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    /**
     * Delivers the ads one by one on the main looper; nothing loads without a network.
     */
    public void loadAds(AdRequest request, int count) {
        // Offline, this returns without any callback, whereas the SDK reports a failed load to the
        // loader's AdListener.
        if (request.failure(context) != null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < count; i++) {
            handler.post(() -> listener.onNativeAdLoaded(new NativeAd("Ad " + (++loaded))));
        }
    }

    public static class Builder {
        private final Context context;
        private NativeAd.OnNativeAdLoadedListener listener;

        /**
         * The ad unit id is ignored; the SDK uses it to choose which ads to serve.
         */
        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
