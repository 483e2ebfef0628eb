package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdSize;

/** Stand-in for Google Mobile Ads' PublisherAdView: an empty view in which no ad ever loads. */
public class PublisherAdView extends View {

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(AdSize... adSizes) {
        // Not needed: the view never shows an ad.
    }

    public void setAdUnitId(String adUnitId) {
        // Not needed: no ad is ever requested.
    }

    public void loadAd(PublisherAdRequest request) {
        // Nothing loads; the app sets no listener on a banner, so the failure goes unreported.
    }
}
