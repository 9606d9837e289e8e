/*
 * Serializable holder of the app-wide feature list that Features.isEnabled(String) searches; a
 * null list means every feature is off.
 */
package com.evdenia.dtos.entity;

import java.io.Serializable;
import java.util.List;

public class App implements Serializable {
    private List<String> features;

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }
}
