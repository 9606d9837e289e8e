/*
 * Robolectric smoke test of app start-up. It builds and sets up w9, idles the main looper so
 * posted work runs, and then checks three things: the application is MainApplication, the Kernel's
 * ads module is initialized, and the first child of banner_container is an AdView showing its
 * loaded "Ad" placeholder. It also prints the content view tree for manual inspection.
 */
package com.evdenia.dodgewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.tz.Kernel;
import com.google.android.tz.w9;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The app starts: the Application creates the Kernel and w9 shows the loaded banner. */
    @Test
    public void launchShowsLoadedBanner() {
        // setup() drives the activity through create, start and resume in one call.
        w9 activity = Robolectric.buildActivity(w9.class).setup().get();
        // Runs work posted to the main looper during start-up before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(Kernel.instance().ads().initialized);
        ViewGroup container = activity.findViewById(R.id.banner_container);
        AdView banner = (AdView) container.getChildAt(0);
        // AdView.loadAd adds this "Ad" TextView only when a network is active, so finding it also
        // shows that the load went through.
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        // Printed only for inspection and never asserted, so a changed layout does not fail the
        // test.
        System.out.println("w9 screen: " + describe(activity.getWindow().getDecorView().findViewById(android.R.id.content), ""));
    }

    /**
     * Renders one line per view, indented two spaces per level of depth, with TextView text in
     * quotes; e.g. an AdView holding its placeholder gives "AdView" followed by "  TextView "Ad"".
     */
    private static String describe(View view, String indent) {
        StringBuilder text = new StringBuilder("\n" + indent + view.getClass().getSimpleName());
        if (view instanceof TextView) {
            text.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(describe(((ViewGroup) view).getChildAt(i), indent + "  "));
            }
        }
        return text.toString();
    }
}
