package com.google.android.tz;

/**
 * A resolved link: the URL that the source URL leads to once its redirects are followed.
 */
public class u51 {
    private final String url;

    public u51(String url) {
        this.url = url;
    }

    public String b() {
        return url;
    }
}
