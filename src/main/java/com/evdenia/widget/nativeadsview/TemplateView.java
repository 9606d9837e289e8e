/*
 * FrameLayout that shows a native ad's headline in its native_headline child. The style it is
 * given is kept in a field.
 */
package com.evdenia.widget.nativeadsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdenia.dodgewallpaper.R;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The view of a native ad, inflated from admob_native_small or admob_native_medium.
 */
public class TemplateView extends FrameLayout {
    private NativeTemplateStyle styles;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
    }

    /**
     * Works only once a child with id native_headline sits under this view; without one,
     * findViewById returns null and this throws.
     */
    public void setNativeAd(NativeAd nativeAd) {
        ((TextView) findViewById(R.id.native_headline)).setText(nativeAd.getHeadline());
    }
}
