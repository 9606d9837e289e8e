/*
 * Serializable base of stored content. It holds the uuid, the owning section's uuid, a title and a
 * liked flag, and search text comes from getContentForSearch.
 */
package com.google.android.tz;

import java.io.Serializable;

/**
 * A stored content item, keyed by uuid in the DataStore.
 */
public class DataEntity implements Serializable {
    /**
     * DataStore keys rows by this uuid and the class name; its column is NOT NULL, so saving with
     * a null uuid fails.
     */
    private String uuid;
    private String sectionUuid;
    private String title;
    private boolean liked;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSectionUuid() {
        return sectionUuid;
    }

    public void setSectionUuid(String sectionUuid) {
        this.sectionUuid = sectionUuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * Defaults to the title; Quote returns its content instead.
     */
    public String getContentForSearch() {
        return title;
    }
}
