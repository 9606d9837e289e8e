/*
 * Serves banner, interstitial and native ads through the Google Mobile Ads SDK. Interstitials load
 * asynchronously: AdMobLoadListener writes the loaded ad and the loading and showWhenLoaded flags
 * back into this object, and showInterstitial reads them to decide between showing now and loading
 * first. Native ads come from one AdLoader that requests five at a time. Each loaded ad either
 * fills the most recently queued waiting view or goes into a pool. Ads bound to a slot index are
 * remembered, so asking for the same index again reuses that ad.
 */
package com.evdenia.services.ads;

import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.tz.Kernel;
import com.google.android.tz.w9;
import com.evdenia.dodgewallpaper.R;
import com.evdenia.widget.nativeadsview.NativeTemplateStyle;
import com.evdenia.widget.nativeadsview.TemplateView;

import java.util.Stack;

public class AdMobModule extends AdsModule{
    final String tag =  getClass().getSimpleName();

    InterstitialAd interstitialAd = null;
    /** Set when showInterstitial had to start a load: the ad is then shown once it loads. */
    boolean showWhenLoaded = false;
    /**
     * Built once by getAdRequest and reused for every banner and interstitial load. Native loads
     * build their own request in requestMoreAds.
     */
    AdRequest adRequest = null;

    /**
     * Native ads already bound to a view, keyed by the nativeadIndex passed to addNativeAd.
     */
    private SparseArray<NativeAd> nativeAds = new SparseArray<>();
    /**
     * Loaded native ads not yet bound to a view. Being a stack, the newest ad is handed out first.
     */
    private Stack<NativeAd> adPool = new Stack<>();
    /**
     * Views still waiting for an ad. onNativeAdLoaded fills the newest one first.
     */
    private Stack<PendingNativeView> pendingViews = new Stack<>();
    private AdLoader adLoader = null;

    public AdMobModule(Kernel holder) {
        super(holder);
    }

    /**
     * Records the ad under its index, so a later addNativeAd for the same index reuses it instead
     * of taking one from the pool.
     */
    private void bindNativeAd(w9 context,NativeAd ad, TemplateView nativeAdView, int index, NativeAdSize adSize) {
        nativeAdView.setNativeAd(ad);
        nativeAds.put(index,ad);
    }
    private AdRequest getAdRequest(w9 context) {
        if(adRequest == null) {
            adRequest = new AdRequest.Builder().build();
        }
        return  adRequest;
    }
    /**
     * A null context does nothing. When initialization completes, initialized is set, loading is
     * cleared, and an interstitial load starts if no ad is held. The request configuration is
     * applied right after initialize is called. It mutes ad audio, and with the KIDS feature it
     * also sets a G rating and the child-directed and under-age tags. Setting kidsMode here turns
     * interstitials off through isInterstitialEnabled.
     */
    public void initAds(w9 context) {
        if(context != null) {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    initialized = true;
                    loading = false;
                    if(interstitialAd == null) {
                        loadInterstitial(context);
                    }
                }
            });
            MobileAds.setAppMuted(true);
            RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
            if(Kernel.instance().features().isEnabled("KIDS")) {
                kidsMode = true;
                builder.setMaxAdContentRating("G");
                builder.setTagForChildDirectedTreatment(1);
                builder.setTagForUnderAgeOfConsent(1);
            }
            MobileAds.setRequestConfiguration(builder.build());
        }
    }

    private AdSize getAdSize(w9 context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The width in density-independent units, truncated by the cast. For example, 1080 px at
        // density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    @Override
    public View createView(w9 context, AdLoadCallback callback) {
        // This is the single callback field that showInterstitial and AdMobLoadListener also use,
        // so the most recent caller's callback is the one that gets the result.
        this.callback = callback;
        if(!initialized){
            initAds(context);
        }
        AdView adView = new AdView(context);
        adView.setAdSize(getAdSize(context));
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        return adView;
    }

    @Override
    public void prepare(w9 context) {
        if(adLoader == null) {
            loadNativeAds(context);
        }
    }

    @Override
    public void loadNativeAds(w9 context) {
        // The loader is built only once. Later calls just request another batch through the
        // existing loader.
        if (adLoader == null) {
            adLoader = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000002")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            if (pendingViews.isEmpty()) {
                                adPool.push(ad);
                            } else {
                                PendingNativeView pendingNativeView = pendingViews.pop();
                                bindNativeAd(context, ad, pendingNativeView.view, pendingNativeView.position, pendingNativeView.size);
                            }
                        }
                    }).build();
        }
        requestMoreAds();
    }

    private void requestMoreAds() {
        if(adLoader != null) {
            // Asks for five native ads per call. Each one arrives separately through
            // onNativeAdLoaded.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
    }

    @Override
    public void loadBanner(w9 context, View bannerView) {
        // Null views and views that are not an AdView are ignored.
        if (bannerView != null) {
            if (bannerView instanceof AdView) {
                AdView adView = ((AdView) bannerView);
                adView.loadAd(getAdRequest(context));
            }
        }
    }

    @Override
    public void loadInterstitial(w9 context) {
        if(!initialized){
            initAds(context);
        }
        // Each call creates a new listener that holds this context, which it uses to show the ad
        // when showWhenLoaded is set.
        InterstitialAd.load(context, "ca-app-pub-0000000000000000/0000000003",
                getAdRequest(context), new AdMobLoadListener(this, context));
    }

    @Override
    public void addNativeAd(w9 context, LinearLayout container, final int nativeadIndex, NativeAdSize adSize) {
        // The MEDIUM size inflates the medium template, and any other size inflates the small one.
        TemplateView view = (TemplateView) LayoutInflater.from(container.getContext()).inflate(adSize == NativeAdSize.MEDIUM ? R.layout.admob_native_medium : R.layout.admob_native_small,container,false);
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                .build();
        view.setStyles(styles);
        container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The container's tag holds the template view added to it.
        container.setTag(view);
        if (adLoader == null) {
            loadNativeAds(context);
        }
        // Keeps the pool topped up. With fewer than two pooled ads another batch of five is
        // requested, even if this call then binds an ad from the pool.
        if (adPool.size() < 2) {
            requestMoreAds();
        }
        NativeAd nativeAd = nativeAds.get(nativeadIndex);
        if (nativeAd != null) {
            view.setNativeAd(nativeAd);
        } else {
            if (adPool.isEmpty()) {
                // No ad available yet: the view gets the next one that loads
                PendingNativeView pendingNativeView = new PendingNativeView();
                pendingNativeView.position = nativeadIndex;
                pendingNativeView.view = view;
                pendingNativeView.size = adSize;
                pendingViews.push(pendingNativeView);
            } else {
                nativeAd = adPool.pop();
                bindNativeAd(context, nativeAd, view, nativeadIndex, adSize);
            }
        }
    }

    /**
     * A view waiting for a native ad, along with the slot index and size it was added for.
     */
    class PendingNativeView{
        TemplateView view;
        NativeAdSize size;
        int position;
    }

    @Override
    public void showInterstitial(w9 context, AdLoadCallback callback) {
        if(context==null){
            return;
        }
        try {
            context.K(0L);
            if (isInterstitialEnabled(context)) {
                this.callback = callback;
                // With no ad held, the SDK is initialized again, and its completion handler also
                // starts an interstitial load.
                if (interstitialAd == null) {
                    initAds(context);
                }
                // loading is set true only by AdMobLoadListener.onAdLoaded, so here it means
                // interstitialAd is non-null. Otherwise a new load starts and its ad is shown once
                // it loads, and failures reach the callback through the listener.
                if (loading) {
                    interstitialAd.show(context);
                } else {
                    loading = false;
                    showWhenLoaded = true;
                    loadInterstitial(context);
                }

            } else {
                // Interstitials are off by preference or by kids mode, so the caller gets false
                // right away.
                if(callback != null) {
                    callback.onResult(false);
                }
            }
        }catch (Exception ex){
            // Any exception in the steps above reports false to the callback that was passed in.
            if(callback != null) {
                callback.onResult(false);
            }
        }
    }
}
