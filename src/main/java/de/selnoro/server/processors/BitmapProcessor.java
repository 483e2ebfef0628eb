package de.selnoro.server.processors;

import android.graphics.Bitmap;

/**
 * An interface used to process the {@link Bitmap} result of an http request asynchronously.
 */
public interface BitmapProcessor {

    /**
     * Process the received {@link Bitmap}. If an error occurred during the http request the
     * {@link Bitmap} may be null, so any override should handle that case. An identifier may be
     * used to recognize multiple processors.
     * @param bitmap either an empty or a fully filled {@link Bitmap}
     * @param id an integer identifier for this processor
     */
    void processBitmap(Bitmap bitmap, int id);

}
