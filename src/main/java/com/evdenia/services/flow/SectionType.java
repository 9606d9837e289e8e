/*
 * Section kinds with fixed ids: image gallery is 1 and quote is 2.
 */
package com.evdenia.services.flow;

public enum SectionType {
    IMAGEGALLERY(1L),
    QUOTE(2L);

    private final Long id;

    SectionType(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
