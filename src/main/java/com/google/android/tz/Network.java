/*
 * Checks connectivity first, then makes one HTTP request to learn where a URL ends up. It reports
 * through a callback on the caller's thread, with a ResolvedLink on success and a message and
 * error code on failure.
 */
package com.google.android.tz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evdenia.utils.ErrorCodes;

import java.net.HttpURLConnection;
import java.net.URL;

public class Network {

    public interface ResolveCallback {
        void onResolved(boolean success, ResolvedLink link, String message, ErrorCodes errorCode);
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only an active, connected network counts; having no active network gives false.
        return info != null && info.isConnected();
    }

    /**
     * Follows the source URL's redirects on the caller's thread and hands back the final URL.
     * The destination path is the caller's; resolving does not write it.
     */
    public void resolve(Context context, String sourceUrl, String destinationPath, ResolveCallback callback) {
        if (!isOnline(context)) {
            callback.onResolved(false, null, "Internet is offline", ErrorCodes.INTERNET_OFFLINE);
            return;
        }
        try {
            // HttpURLConnection follows same-protocol redirects by default, so getURL after the
            // response is the final address. A redirect from http to https is not followed and
            // comes back as a 3xx.
            HttpURLConnection connection = (HttpURLConnection) new URL(sourceUrl).openConnection();
            try {
                int code = connection.getResponseCode();
                // Anything below 400 counts as resolved, including an unfollowed 3xx, which then
                // reports the source URL.
                if (code >= 400) {
                    callback.onResolved(false, null, "HTTP " + code, ErrorCodes.REQUEST_FAILED);
                    return;
                }
                callback.onResolved(true, new ResolvedLink(connection.getURL().toString()), null, null);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // e.getMessage() may be null, so the failure message can be null too.
            callback.onResolved(false, null, e.getMessage(), ErrorCodes.REQUEST_FAILED);
        }
    }
}
