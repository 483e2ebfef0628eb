package com.google.android.exoplayer2.audio;

/** Stand-in for ExoPlayer's AudioAttributes: carries only the content type. */
public final class AudioAttributes {

    public final int contentType;

    private AudioAttributes(int contentType) {
        this.contentType = contentType;
    }

    public static final class Builder {

        private int contentType;

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes(contentType);
        }
    }
}
