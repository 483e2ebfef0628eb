package de.selnoro.server.processors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link StringProcessor} for an input stream containing json data. This method processes the
 * {@link String} to create the {@link JSONObject} and pass it to the receiving
 * {@link JSONProcessor}.
 */
public class JSONStringProcessor implements StringProcessor {

    private final JSONProcessor processor;

    /**
     * Initialize the processor with a {@link JSONProcessor} to handle the resulting
     * {@link JSONObject}.
     * @param processor a {@link JSONProcessor} to handle the resulting {@link JSONObject}
     */
    public JSONStringProcessor(JSONProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void processString(String string, int id) {
        JSONObject json = null;
        if (string != null) {
            try {
                // Input that is not a JSON object, including an array or an empty string, throws
                // here and leaves the json null.
                json = new JSONObject(string);
            } catch (JSONException e) {
                // if the parsing fails, the json stays null
            }
        }
        // A null receiver is tolerated, so the parse still runs but its result is dropped.
        if (processor != null) {
            processor.processJSON(json, id);
        }
    }

}
