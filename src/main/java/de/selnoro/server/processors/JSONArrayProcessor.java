package de.selnoro.server.processors;

import org.json.JSONArray;

/**
 * An interface used to process the {@link JSONArray} result of an http request asynchronously.
 */
public interface JSONArrayProcessor {

    /**
     * Process the created {@link JSONArray data}. If an error occurred during the http request the
     * {@link JSONArray data} may be null, so any override should handle that case. An identifier
     * may be used to recognize multiple processors.
     * @param array either an empty or a fully filled {@link JSONArray} instance
     * @param id an integer identifier for this processor
     */
    void processJSONArray(JSONArray array, int id);

}
