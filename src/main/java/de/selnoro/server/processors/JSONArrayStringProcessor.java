package de.selnoro.server.processors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A {@link StringProcessor} for an input stream containing a json array. This method processes the
 * {@link String} to create the {@link JSONArray} and pass it to the receiving
 * {@link JSONArrayProcessor}.
 */
public class JSONArrayStringProcessor implements StringProcessor {

    private final JSONArrayProcessor processor;

    /**
     * Initialize the processor with a {@link JSONArrayProcessor} to handle the resulting
     * {@link JSONArray}.
     * @param processor a {@link JSONArrayProcessor} to handle the resulting {@link JSONArray}
     */
    public JSONArrayStringProcessor(JSONArrayProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void processString(String string, int id) {
        JSONArray array = null;
        if (string != null) {
            try {
                // Input that is not a JSON array, including an object or an empty string, throws
                // here and leaves the array null.
                array = new JSONArray(string);
            } catch (JSONException e) {
                // if the parsing fails, the array stays null
            }
        }
        // A null receiver is tolerated, so the parse still runs but its result is dropped.
        if (processor != null) {
            processor.processJSONArray(array, id);
        }
    }

}
