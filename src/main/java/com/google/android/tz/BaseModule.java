/*
 * Superclass that hands each module the Kernel it was built with, as a final field.
 */
package com.google.android.tz;

/**
 * The base of every module: each is created by the Kernel with itself.
 */
public abstract class BaseModule {
    protected final Kernel kernel;

    public BaseModule(Kernel kernel) {
        this.kernel = kernel;
    }
}
