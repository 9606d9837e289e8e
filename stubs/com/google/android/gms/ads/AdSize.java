// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: a plain local
// replacement with only the members this app calls. No ad is fetched; loads succeed while the
// device has an active network and fail with a LoadAdError without one.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner size in dp.
 */
public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed at 50 dp; the SDK derives an adaptive height from the device and the
        // width.
        return new AdSize(width, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
