/*
 * Thin wrapper over android.util.Log for error and warning lines.
 */
package com.google.android.tz;

import android.util.Log;

public class Logger {
    public void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
