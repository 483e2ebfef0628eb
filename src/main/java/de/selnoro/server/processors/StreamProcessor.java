package de.selnoro.server.processors;

import java.io.InputStream;

/**
 * An interface used to process the input stream result of a http request asynchronously.
 */
public interface StreamProcessor {

    /**
     * Process the given {@link InputStream}. If an error occurred during the http request the
     * {@link InputStream} may be null, so any override should handle that case. An identifier may
     * be used to recognize multiple processors.
     * @param stream a possibly null {@link InputStream}
     * @param id an integer identifier for this processor
     */
    void process(InputStream stream, int id);

}
