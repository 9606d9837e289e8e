/*
 * Style object with no settings; each build() call returns a fresh instance.
 */
package com.evdenia.widget.nativeadsview;

/**
 * The style of a native ad template, made with its builder: new NativeTemplateStyle.Builder().build().
 */
public class NativeTemplateStyle {

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
