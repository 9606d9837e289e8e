package com.evdenia.widget.nativeadsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdenia.dodgewallpaper.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.tz.ko0;

/**
 * The view of a native ad, inflated from admob_native_small or admob_native_medium.
 */
public class TemplateView extends FrameLayout {
    private ko0 styles;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(ko0 styles) {
        this.styles = styles;
    }

    public void setNativeAd(NativeAd nativeAd) {
        ((TextView) findViewById(R.id.native_headline)).setText(nativeAd.getHeadline());
    }
}
