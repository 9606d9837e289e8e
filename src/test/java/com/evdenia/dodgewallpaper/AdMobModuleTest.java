/*
 * Robolectric tests for the kernel's AdMobModule, driven through the w9 activity. Connectivity is
 * toggled by swapping the shadow's active network, and the interstitial preference is written
 * directly. Main-looper work is run explicitly, and outcomes are checked through banner children,
 * collected callback booleans and native headline text.
 */
package com.evdenia.dodgewallpaper;

import static com.evdenia.dodgewallpaper.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenia.dtos.entity.App;
import com.evdenia.services.ads.AdMobModule;
import com.evdenia.services.ads.AdsModule.NativeAdSize;
import com.evdenia.services.ads.AdsModule.NativeAdType;
import com.evdenia.widget.nativeadsview.TemplateView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.tz.Kernel;
import com.google.android.tz.w9;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMobModuleTest {
    /**
     * Each test reads the module from the shared kernel, so Kernel.init must have run for the test
     * application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AdMobModule ads = Kernel.instance().ads();
    /**
     * Collects every boolean the interstitial callbacks report, in order.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Keeps the starting network so setOnline(true) can put it back after a test goes offline.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    private static void idle() {
        // Runs queued main-looper work, such as results posted by TaskRunner.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private w9 launch() {
        // setup drives the activity through creation, so onCreate has set up the banner and called
        // prepare.
        w9 activity = Robolectric.buildActivity(w9.class).setup().get();
        idle();
        return activity;
    }

    private void setOnline(boolean online) {
        // With null, getActiveNetworkInfo returns null, which the online checks read as offline.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    private void enableInterstitials() {
        // Preferences.getBoolean defaults to false, so interstitials stay off unless this writes
        // true. commit is synchronous, so the next read sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("PREFKEY_ENABLE_INTERSTITIAL_ADS", true).commit();
    }

    private static String headline(TemplateView view) {
        return ((TextView) view.findViewById(R.id.native_headline)).getText().toString();
    }

    @Test
    public void initAdsAppliesKidsModeFromTheApp() {
        // Resets the global request configuration so one test's rating can't carry into another.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        w9 activity = launch();
        assertFalse(ads.kidsMode);
        assertEquals("", MobileAds.getRequestConfiguration().getMaxAdContentRating());

        App app = new App();
        app.setFeatures(Arrays.asList("KIDS"));
        // The insert must finish before initAds, which is expected to read the App's KIDS feature.
        assertTrue(await(cb -> Kernel.instance().data().insertAppAsync(context, app, cb)));
        ads.initAds(activity);
        idle();
        assertTrue(ads.kidsMode && ads.initialized);
        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        // Kids mode applies the G rating and sets both the child-directed and under-age tags to
        // true, which is 1.
        assertEquals("G", configuration.getMaxAdContentRating());
        assertEquals(1, configuration.getTagForChildDirectedTreatment());
        assertEquals(1, configuration.getTagForUnderAgeOfConsent());
    }

    @Test
    public void bannerIsCreatedAndLoaded() {
        w9 activity = launch();
        AdView banner = (AdView) ads.createView(activity, null);
        // A fresh banner has no children; content appears only after loadBanner.
        assertEquals(0, banner.getChildCount());
        ads.loadBanner(activity, banner);

        assertEquals("ca-app-pub-0000000000000000/0000000001", banner.getAdUnitId());
        // The banner's width matches the screen width in dp.
        assertEquals(activity.getResources().getConfiguration().screenWidthDp, banner.getAdSize().getWidth());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void sizeForMapsMediumTypesToMedium() {
        for (NativeAdType type : NativeAdType.values()) {
            boolean medium = type.name().contains("MEDIUM");
            // Any type whose name contains MEDIUM must map to MEDIUM, and every other type to
            // SMALL.
            assertEquals(type.name(), medium ? NativeAdSize.MEDIUM : NativeAdSize.SMALL, ads.sizeFor(type));
        }
        // A null type falls back to SMALL.
        assertEquals(NativeAdSize.SMALL, ads.sizeFor(null));
    }

    @Test
    public void interstitialReportsTrueAfterItCloses() {
        enableInterstitials();
        // The start's load fails offline, so this one is asked for before any ad has loaded.
        setOnline(false);
        w9 activity = launch();
        setOnline(true);
        ads.showInterstitial(activity, results::add);
        idle();
        // True reaches here through the dismissal path, AdShowCallback.end(true).
        assertEquals(Arrays.asList(true), results);

        // The next one was loaded when the first closed.
        ads.showInterstitial(activity, results::add);
        idle();
        // The second true comes from the ad that AdShowCallback loaded after the first one closed.
        assertEquals(Arrays.asList(true, true), results);
    }

    @Test
    public void interstitialIsRefusedByPreferenceOrKidsMode() {
        w9 activity = launch();
        // Refused because the preference is still off at this point.
        ads.showInterstitial(activity, results::add);
        enableInterstitials();
        // Kids mode is set on the field directly, so this refusal holds even with the preference
        // on.
        ads.kidsMode = true;
        ads.showInterstitial(activity, results::add);
        idle();
        // Each refusal reports false rather than nothing.
        assertEquals(Arrays.asList(false, false), results);
    }

    @Test
    public void interstitialLoadFailureReachesTheCallback() {
        enableInterstitials();
        setOnline(false);
        w9 activity = launch();
        ads.showInterstitial(activity, results::add);
        idle();
        // Only asks for at least one result and no true, not an exact count of falses.
        assertFalse(results.isEmpty());
        assertFalse(results.contains(true));
    }

    @Test
    public void nativeAdsBindFromThePoolAndReuseTheirSlot() {
        w9 activity = launch();
        LinearLayout container = new LinearLayout(activity);
        ads.addNativeAd(activity, container, 0, NativeAdSize.SMALL);
        ads.addNativeAd(activity, container, 1, NativeAdSize.MEDIUM);
        ads.addNativeAd(activity, container, 0, NativeAdSize.MEDIUM);

        // Every call adds a new view, even when it reuses slot 0.
        assertEquals(3, container.getChildCount());
        TemplateView first = (TemplateView) container.getChildAt(0);
        // Both slot 0 views get the same ad, Ad 5, and slot 1 gets Ad 4.
        assertEquals("Ad 5", headline(first));
        assertEquals("Ad 4", headline((TemplateView) container.getChildAt(1)));
        assertEquals("Ad 5", headline((TemplateView) container.getChildAt(2)));
        // The container's tag points at the view added last.
        assertSame(container.getChildAt(2), container.getTag());
    }

    @Test
    public void pendingNativeViewIsBoundByTheNextLoadedAd() {
        // Offline at launch, so no native ads are pooled when addNativeAd runs.
        setOnline(false);
        w9 activity = launch();
        LinearLayout container = new LinearLayout(activity);
        ads.addNativeAd(activity, container, 0, NativeAdSize.SMALL);
        // The unbound view waits on the container's tag.
        TemplateView view = (TemplateView) container.getTag();
        assertEquals("", headline(view));

        setOnline(true);
        ads.loadNativeAds(activity);
        idle();
        // The first ad loaded once back online binds the waiting view.
        assertEquals("Ad 1", headline(view));
    }
}
