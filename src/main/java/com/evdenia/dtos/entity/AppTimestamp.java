/*
 * Serializable update summary for one app, named by its uuid. It holds three booleans for whether
 * the app, its menus or its sections have an update, plus a per-section list of content flags.
 * Only getters and setters work on this state, so a reader must check each flag itself.
 */
package com.evdenia.dtos.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppTimestamp implements Serializable {
    private String appUuid;
    private boolean appUpdateAvailable;
    private boolean menuUpdateAvailable;
    private boolean sectionUpdateAvailable;
    /**
     * Starts as an empty list, so the getter returns null only after setContentsUpdateFlags(null).
     */
    private List<AppContentsTimestampFlag> contentsUpdateFlags = new ArrayList<>();

    public String getAppUuid() {
        return appUuid;
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    public boolean isAppUpdateAvailable() {
        return appUpdateAvailable;
    }

    public void setAppUpdateAvailable(boolean appUpdateAvailable) {
        this.appUpdateAvailable = appUpdateAvailable;
    }

    public boolean isMenuUpdateAvailable() {
        return menuUpdateAvailable;
    }

    public void setMenuUpdateAvailable(boolean menuUpdateAvailable) {
        this.menuUpdateAvailable = menuUpdateAvailable;
    }

    public boolean isSectionUpdateAvailable() {
        return sectionUpdateAvailable;
    }

    public void setSectionUpdateAvailable(boolean sectionUpdateAvailable) {
        this.sectionUpdateAvailable = sectionUpdateAvailable;
    }

    public List<AppContentsTimestampFlag> getContentsUpdateFlags() {
        return contentsUpdateFlags;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here.
     */
    public void setContentsUpdateFlags(List<AppContentsTimestampFlag> contentsUpdateFlags) {
        this.contentsUpdateFlags = contentsUpdateFlags;
    }
}
