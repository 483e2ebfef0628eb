package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest: only the no-fill error code. */
public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}
}
