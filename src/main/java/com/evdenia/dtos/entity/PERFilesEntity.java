/*
 * DataEntity adding a URL, a list of file name strings and a type string. All three are plain
 * fields with no checks, so any of them may be null after deserializing.
 */
package com.evdenia.dtos.entity;

import com.google.android.tz.DataEntity;
import java.util.List;

public class PERFilesEntity extends DataEntity {
    private String url;
    private List<String> files;
    private String type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
