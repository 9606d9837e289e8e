/*
 * Serializable flag saying whether one section's contents have an update. AppTimestamp keeps a
 * list of these alongside its app, menu and section flags, and the flag is matched to its section
 * by the uuid string.
 */
package com.evdenia.dtos.entity;

import java.io.Serializable;

public class AppContentsTimestampFlag implements Serializable {
    private String sectionUuid;
    private boolean updateAvailable;

    public String getSectionUuid() {
        return sectionUuid;
    }

    public void setSectionUuid(String sectionUuid) {
        this.sectionUuid = sectionUuid;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }
}
