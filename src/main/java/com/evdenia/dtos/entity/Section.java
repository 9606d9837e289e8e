/*
 * DataEntity for one section under a menu, named by menuUuid, with a logo string, a Long type and
 * its own feature list. Sections sort by title, and Features.isEnabled(Section, String) reads the
 * list.
 */
package com.evdenia.dtos.entity;

import com.google.android.tz.DataEntity;
import java.util.List;

public class Section extends DataEntity implements Comparable<Section> {
    private String menuUuid;
    private String logo;
    private Long sectionType;
    /**
     * A null list counts as no features in Features.holds.
     */
    private List<String> features;

    public String getMenuUuid() {
        return menuUuid;
    }

    public void setMenuUuid(String menuUuid) {
        this.menuUuid = menuUuid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Long getSectionType() {
        return sectionType;
    }

    public void setSectionType(Long sectionType) {
        this.sectionType = sectionType;
    }

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }

    @Override
    public int compareTo(Section other) {
        // Sorts by case-sensitive title order; a null title on this section throws
        // NullPointerException.
        return getTitle().compareTo(other.getTitle());
    }
}
