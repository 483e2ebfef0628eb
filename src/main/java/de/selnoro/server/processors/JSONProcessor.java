package de.selnoro.server.processors;

import org.json.JSONObject;

/**
 * An interface used to process the {@link JSONObject} result of an http request asynchronously.
 */
public interface JSONProcessor {

    /**
     * Process the created {@link JSONObject data}. If an error occurred during the http request
     * the {@link JSONObject data} may be null, so any override should handle that case. An
     * identifier may be used to recognize multiple processors.
     * @param json either an empty or a fully filled {@link JSONObject} instance
     * @param id an integer identifier for this processor
     */
    void processJSON(JSONObject json, int id);

}
