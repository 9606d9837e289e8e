/*
 * Immutable logo, title and URL for one image in a section.
 */
package com.google.android.tz;

public class SectionImage {
    public final String logo;
    public final String title;
    public final String url;

    public SectionImage(String logo, String title, String url) {
        this.logo = logo;
        this.title = title;
        this.url = url;
    }
}
