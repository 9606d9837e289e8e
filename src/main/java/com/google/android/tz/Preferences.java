/*
 * Reads a boolean from the default shared preferences, giving false when the key is absent.
 */
package com.google.android.tz;

import android.content.Context;
import android.preference.PreferenceManager;

public class Preferences {
    public boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
