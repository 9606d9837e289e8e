/*
 * One Kernel is built by init and read through the static instance(). Logger, Preferences and
 * Network come from field initializers. Features, DataModule and AdMobModule are built in the
 * constructor, and each module receives the kernel that is still under construction.
 */
package com.google.android.tz;

import android.content.Context;

import com.evdenia.services.ads.AdMobModule;
import com.evdenia.services.data.DataModule;

/**
 * The app's one kernel: holds the application context and the parts every module reaches
 * through Kernel.instance().
 */
public class Kernel {
    /**
     * Stays null until init runs, so instance() called earlier returns null.
     */
    private static Kernel instance;

    private final Logger logger = new Logger();
    private final Features features;
    private final Preferences preferences = new Preferences();
    private final Network network = new Network();
    private final DataModule data;
    private final AdMobModule ads;

    /**
     * Field initializers run before this body, so logger, preferences and network are already set.
     * While DataModule is being built, data and ads are still null, and Kernel.instance() does not
     * yet return this kernel.
     */
    private Kernel(Context context) {
        features = new Features(context);
        data = new DataModule(this);
        ads = new AdMobModule(this);
    }

    public static void init(Context context) {
        // Each call replaces the kernel and all its modules; anything holding the old one keeps
        // using it.
        instance = new Kernel(context.getApplicationContext());
    }

    public static Kernel instance() {
        return instance;
    }

    public Logger logger() {
        return logger;
    }

    public Features features() {
        return features;
    }

    public Preferences preferences() {
        return preferences;
    }

    public Network network() {
        return network;
    }

    public DataModule data() {
        return data;
    }

    public AdMobModule ads() {
        return ads;
    }
}
