/*
 * DataEntity ordered by title, so sorting menus puts "B" before "a".
 */
package com.evdenia.dtos.entity;

import com.google.android.tz.DataEntity;

public class Menu extends DataEntity implements Comparable<Menu> {
    @Override
    public int compareTo(Menu other) {
        return getTitle().compareTo(other.getTitle());
    }
}
