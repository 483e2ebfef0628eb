package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's MediaItem: holds the uri string to play. */
public final class MediaItem {

    final String uri;

    private MediaItem(String uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(uri);
    }
}
