/*
 * DataEntity adding a nullable Long type to the inherited fields.
 */
package com.evdenia.dtos.entity;

import com.google.android.tz.DataEntity;

public class PERSetEntity extends DataEntity {
    private Long type;

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }
}
