package de.selnoro.server.processors;

/**
 * An interface used to process a {@link String} result of an http request asynchronously.
 */
public interface StringProcessor {

    /**
     * Process the given {@link String}. If an error occurred during the http request the
     * {@link String} may be null, so any override should handle that case. An identifier may be
     * used to recognize multiple processors.
     * @param string a possibly null {@link String}
     * @param id an integer identifier for this processor
     */
    void processString(String string, int id);

}
