package de.selnoro.server.processors;

import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * A {@link StreamProcessor} for an {@link InputStream} containing a {@link Bitmap}. This method
 * processes the stream to create the {@link Bitmap} and pass it to the receiving
 * {@link BitmapProcessor}.
 */
public class BitmapStreamProcessor implements StreamProcessor {

    private final BitmapProcessor processor;

    /**
     * Initialize the processor with a {@link BitmapProcessor} to handle the resulting
     * {@link Bitmap}.
     * @param processor a {@link BitmapProcessor} to handle the resulting {@link Bitmap}
     */
    public BitmapStreamProcessor(BitmapProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void process(InputStream stream, int id) {
        if (stream != null) {
            // BitmapFactory.decodeStream yields null when the bytes are not a decodable image, so
            // the receiver sees null both for a missing stream and for undecodable data.
            processor.processBitmap(BitmapFactory.decodeStream(stream), id);
        } else {
            // The receiver is called even without a stream, so every request gets exactly one
            // callback.
            processor.processBitmap(null, id);
        }
    }

}
