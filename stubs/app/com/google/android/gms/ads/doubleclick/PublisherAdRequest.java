package com.google.android.gms.ads.doubleclick;

/** Stand-in for Google Mobile Ads' PublisherAdRequest: an empty request built by its Builder. */
public final class PublisherAdRequest {

    private PublisherAdRequest() {}

    public static final class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
