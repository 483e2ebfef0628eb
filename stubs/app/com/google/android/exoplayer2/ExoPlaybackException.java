package com.google.android.exoplayer2;

import java.io.IOException;

/** Stand-in for ExoPlayer's ExoPlaybackException: a playback error with its type and cause. */
public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;
    public static final int TYPE_REMOTE = 3;
    public static final int TYPE_OUT_OF_MEMORY = 4;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    /**
     * Only source errors can be created here, unlike ExoPlayer, which also has factories for
     * renderer and unexpected errors.
     */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public IOException getSourceException() {
        checkType(TYPE_SOURCE);
        return (IOException) getCause();
    }

    public Exception getRendererException() {
        checkType(TYPE_RENDERER);
        return (Exception) getCause();
    }

    public RuntimeException getUnexpectedException() {
        checkType(TYPE_UNEXPECTED);
        return (RuntimeException) getCause();
    }

    public OutOfMemoryError getOutOfMemoryError() {
        checkType(TYPE_OUT_OF_MEMORY);
        return (OutOfMemoryError) getCause();
    }

    private void checkType(int expected) {
        if (type != expected) {
            throw new IllegalStateException("Error type is " + type + ", not " + expected);
        }
    }
}
