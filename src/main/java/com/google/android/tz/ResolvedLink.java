/*
 * Immutable result of Network.resolve, holding only the final URL string.
 */
package com.google.android.tz;

/**
 * A resolved link: the URL that the source URL leads to once its redirects are followed.
 */
public class ResolvedLink {
    private final String url;

    public ResolvedLink(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
