package de.selnoro.server.processors;

import java.io.File;

/**
 * An interface used to process the {@link File} result of an http request asynchronously.
 */
public interface FileProcessor {

    /**
     * Process the created {@link File data}. If an error occurred during the http request the
     * {@link File data} may be null, so any override should handle that case. An identifier may be
     * used to recognize multiple processors.
     * @param file either an empty or a fully filled {@link File} instance
     * @param id an integer identifier for this processor
     */
    void processFile(File file, int id);

}
