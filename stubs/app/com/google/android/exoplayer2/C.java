package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's C: the one constant the app uses. */
public final class C {

    public static final int CONTENT_TYPE_MUSIC = 2;

    private C() {}
}
