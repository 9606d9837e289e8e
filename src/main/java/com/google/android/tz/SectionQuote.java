/*
 * Immutable logo, title and text for one quote in a section.
 */
package com.google.android.tz;

public class SectionQuote {
    public final String logo;
    public final String title;
    public final String content;

    public SectionQuote(String logo, String title, String content) {
        this.logo = logo;
        this.title = title;
        this.content = content;
    }
}
