/*
 * Answers whether a named feature is on, either for one Section from its own list or app-wide from
 * the stored App. The app-wide check goes through the kernel's data module on every call, so it
 * depends on Kernel.init having run.
 */
package com.google.android.tz;

import android.content.Context;

import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.entity.Section;

import java.util.List;

/**
 * Feature switches: a section's own feature list, or the stored App's for app-wide ones.
 */
public class Features {
    private final Context context;

    public Features(Context context) {
        this.context = context;
    }

    public boolean isEnabled(Section section, String name) {
        return holds(section.getFeatures(), name);
    }

    public boolean isEnabled(String name) {
        // Without a stored App, every app-wide feature reads as off.
        App app = Kernel.instance().data().getApp(context);
        return app != null && holds(app.getFeatures(), name);
    }

    private static boolean holds(List<String> features, String name) {
        // An exact, case-sensitive equals match; "kids" does not match "KIDS".
        return features != null && features.contains(name);
    }
}
