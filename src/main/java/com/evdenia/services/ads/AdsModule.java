/*
 * A base for ad providers. It holds the state shared between a provider and its listeners
 * (initialized, loading, kidsMode and one result callback) and declares the operations for
 * creating, loading and showing banner, native and interstitial ads. It also maps a native layout
 * type to the view size to inflate, and decides whether interstitials may be shown.
 */
package com.evdenia.services.ads;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.tz.BaseModule;
import com.google.android.tz.Kernel;
import com.google.android.tz.w9;

public abstract class AdsModule extends BaseModule {

    private final String tag =  getClass().getSimpleName();
    public boolean initialized = false;
    public boolean loading = false;
    public boolean  kidsMode = false;
    /**
     * A single shared slot that each createView or enabled showInterstitial call overwrites, and
     * that load listeners report into.
     */
    public  AdLoadCallback callback = null;

    public AdsModule(Kernel holder) {
        super(holder);
    }
    public interface AdLoadCallback{
        void onResult(boolean result);
    }

    public enum NativeAdType{
        SMALL,
        MEDIUM,
        ONE_MEDIUM_AD_AT_BOTTOM,
        ONE_SMALL_AD_AT_BOTTOM,
        ONE_MEDIUM_AD_AT_TOP,
        ONE_SMALL_AD_AT_TOP,
    }

    public enum NativeAdSize{
        MEDIUM,
        SMALL
    }

    /**
     * The three medium types map to MEDIUM. Every other type, and null, maps to SMALL.
     */
    public NativeAdSize sizeFor(NativeAdType type) {
        return type ==NativeAdType.ONE_MEDIUM_AD_AT_BOTTOM
                || type ==NativeAdType.ONE_MEDIUM_AD_AT_TOP
                || type==NativeAdType.MEDIUM?
                NativeAdSize.MEDIUM : NativeAdSize.SMALL;
    }

    public abstract void prepare(w9  context);
    public abstract void loadNativeAds(w9 mainActivity);
    public abstract void loadBanner(w9 mainActivity,View bannerView);
    public abstract void loadInterstitial(w9 context);
    public abstract View createView(w9 context, AdLoadCallback callback);
    public abstract void addNativeAd(w9 mainActivity,LinearLayout container, int nativeadIndex,NativeAdSize adSize);
    public abstract void showInterstitial(w9 context, AdLoadCallback callback);
    /**
     * True only when the interstitial preference is on, kids mode is off and the context is
     * non-null.
     */
    public boolean isInterstitialEnabled(w9 context) {
     return Kernel.instance().preferences().getBoolean(context, "PREFKEY_ENABLE_INTERSTITIAL_ADS")
             && !kidsMode && context!=null;
    }
}
