package com.google.android.tz;

/**
 * The style of a native ad template, made with its builder: new ko0.a().a().
 */
public class ko0 {

    public static class a {
        public ko0 a() {
            return new ko0();
        }
    }
}
