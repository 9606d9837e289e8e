/*
 * DataEntity that adds a URL string to the inherited uuid, section, title and liked flag.
 */
package com.evdenia.dtos.entity;

import com.google.android.tz.DataEntity;

public class MediaFile extends DataEntity {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
