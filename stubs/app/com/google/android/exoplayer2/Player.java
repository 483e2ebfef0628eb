package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's Player: only the error callback of its listener. */
public interface Player {

    interface EventListener {

        default void onPlayerError(ExoPlaybackException error) {}
    }
}
