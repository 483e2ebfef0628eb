package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for ExoPlayer's ExoPlayerFactory: builds the MediaPlayer-backed SimpleExoPlayer. */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {}

    /**
     * Context is ignored here, unlike ExoPlayer.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer();
    }
}
