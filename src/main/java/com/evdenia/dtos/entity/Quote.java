/*
 * DataEntity for quote text, which search reads in place of the title.
 */
package com.evdenia.dtos.entity;

import com.google.android.tz.DataEntity;

public class Quote extends DataEntity {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Search matches the quote's text, not the title that DataEntity would give.
     */
    @Override
    public String getContentForSearch() {
        return content;
    }
}
