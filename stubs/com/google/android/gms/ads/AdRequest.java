// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: a plain local
// replacement with only the members this app calls. No ad is fetched; loads succeed while the
// device has an active network and fail with a LoadAdError without one.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * The error a load of this request meets on the device, or null when it can succeed.
     */
    public LoadAdError failure(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only connectivity is checked; a real SDK load can also fail for other reasons, such as
        // no fill.
        return info != null && info.isConnected() ? null : new LoadAdError("No network connection.");
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
