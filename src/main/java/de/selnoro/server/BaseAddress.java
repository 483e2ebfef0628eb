/*
 * Collects query parameters, upload files and request properties for an address and turns them
 * into asynchronous requests run by the shared ConnectionManager. Subclasses give two URLs: toURL,
 * which includes the query string and is used for GET, and toBaseURL, which is used for POST,
 * where the queries and files go to a FileStreamProducer instead. Overloads without a priority use
 * 0. Typed processors are wrapped in layers; for example, getJSON wraps a JSONProcessor in a
 * JSONStringProcessor, and that in a StringStreamProcessor, so the response stream is read as text
 * and then as JSON. Properties are passed to the connection only on the GET path.
 */
package de.selnoro.server;

import de.selnoro.server.processors.BitmapProcessor;
import de.selnoro.server.processors.BitmapStreamProcessor;
import de.selnoro.server.processors.FileProcessor;
import de.selnoro.server.processors.FileStreamProcessor;
import de.selnoro.server.processors.JSONArrayProcessor;
import de.selnoro.server.processors.JSONArrayStringProcessor;
import de.selnoro.server.processors.JSONProcessor;
import de.selnoro.server.processors.JSONStringProcessor;
import de.selnoro.server.processors.StreamProcessor;
import de.selnoro.server.processors.StringProcessor;
import de.selnoro.server.processors.StringStreamProcessor;
import de.selnoro.server.producers.FileStreamProducer;
import de.selnoro.server.producers.StreamProducer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;

public abstract class BaseAddress {

    /**
     * LinkedHashMap keeps insertion order, so parameters appear in the query string in the order
     * they were put. Putting the same key again replaces the value but keeps its first position.
     */
    private final Map<String, String> queries = new LinkedHashMap<>();

    private final Map<String, File> files = new LinkedHashMap<>();

    private final Map<String, String> properties = new LinkedHashMap<>();

    /**
     * Returns false and stores nothing if either argument is null.
     */
    public boolean put(String key, String value) {
        if (key == null || value == null) {
            return false;
        } else {
            queries.put(key, value);
            return true;
        }
    }

    public boolean put(String key, File file) {
        if (key == null || file == null) {
            return false;
        } else {
            files.put(key, file);
            return true;
        }
    }

    /**
     * These become request properties on the connection, set through setRequestProperty for GET
     * requests.
     */
    public boolean setProperty(String field, String value) {
        if (field == null || value == null) {
            return false;
        } else {
            properties.put(field, value);
            return true;
        }
    }

    /**
     * Each key and value is encoded as UTF-8 form data; for example {q="a b", n="1"} gives
     * "q=a+b&n=1".
     */
    protected String getQueryString() throws UnsupportedEncodingException {
        if (queries.isEmpty()) {
            return "";
        } else {
            StringBuilder result = new StringBuilder();
            for (Map.Entry<String, String> entry : queries.entrySet()) {
                result.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                result.append("&");
            }
            // Drops the trailing "&" left by the loop. This is safe because the map is known to be
            // non-empty here.
            result.deleteCharAt(result.length() - 1);
            return result.toString();
        }
    }

    public abstract URL toBaseURL();

    public abstract URL toURL();

    public Future<?> get(StreamProcessor processor, int requestCode) {
        return get(0, processor, requestCode);
    }

    /**
     * Returns null and never calls the processor if toURL gives null. ConnectionManager also
     * returns null once its executor is shut down.
     */
    public Future<?> get(int priority, StreamProcessor processor, int requestCode) {
        URL url = toURL();
        if (url == null) {
            return null;
        } else {
            return ConnectionManager.getInstance().get(url, properties, priority, processor, requestCode);
        }
    }

    public Future<?> getString(StringProcessor processor, int requestCode) {
        return getString(0, processor, requestCode);
    }

    /**
     * Reads the response as text before handing it to the caller's processor.
     */
    public Future<?> getString(int priority, StringProcessor processor, int requestCode) {
        return get(priority, new StringStreamProcessor(processor), requestCode);
    }

    public Future<?> getJSON(JSONProcessor processor, int requestCode) {
        return getJSON(0, processor, requestCode);
    }

    public Future<?> getJSON(int priority, JSONProcessor processor, int requestCode) {
        return getString(priority, new JSONStringProcessor(processor), requestCode);
    }

    public Future<?> getJSONArray(JSONArrayProcessor processor, int requestCode) {
        return getJSONArray(0, processor, requestCode);
    }

    public Future<?> getJSONArray(int priority, JSONArrayProcessor processor, int requestCode) {
        return getString(priority, new JSONArrayStringProcessor(processor), requestCode);
    }

    public Future<?> getFile(File file, FileProcessor processor, int requestCode) {
        return getFile(file, 0, processor, requestCode);
    }

    /**
     * The FileStreamProcessor is given the target file along with the caller's processor.
     */
    public Future<?> getFile(File file, int priority, FileProcessor processor, int requestCode) {
        return get(priority, new FileStreamProcessor(file, processor), requestCode);
    }

    public Future<?> getBitmap(BitmapProcessor processor, int requestCode) {
        return getBitmap(0, processor, requestCode);
    }

    public Future<?> getBitmap(int priority, BitmapProcessor processor, int requestCode) {
        return get(priority, new BitmapStreamProcessor(processor), requestCode);
    }

    /**
     * Uses toBaseURL, so query parameters are not appended to the URL on this path.
     */
    public Future<?> post(int priority, StreamProducer producer, StreamProcessor processor, int requestCode) {
        URL url = toBaseURL();
        if (url == null) {
            return null;
        } else {
            return ConnectionManager.getInstance().post(url, priority, producer, processor, requestCode);
        }
    }

    public Future<?> post(StreamProducer producer, StreamProcessor processor, int requestCode) {
        return post(0, producer, processor, requestCode);
    }

    public Future<?> post(StreamProcessor processor, int requestCode) {
        return post(0, processor, requestCode);
    }

    /**
     * Hands this address's query and file maps to a FileStreamProducer as the content of the POST.
     */
    public Future<?> post(int priority, StreamProcessor processor, int requestCode) {
        return post(priority, new FileStreamProducer(queries, files), processor, requestCode);
    }

    public Future<?> postGetString(StringProcessor processor, int requestCode) {
        return postGetString(0, processor, requestCode);
    }

    public Future<?> postGetString(int priority, StringProcessor processor, int requestCode) {
        return post(priority, new StringStreamProcessor(processor), requestCode);
    }

    public Future<?> postGetJSON(JSONProcessor processor, int requestCode) {
        return postGetJSON(0, processor, requestCode);
    }

    public Future<?> postGetJSON(int priority, JSONProcessor processor, int requestCode) {
        return postGetString(priority, new JSONStringProcessor(processor), requestCode);
    }

    public Future<?> postGetJSONArray(JSONArrayProcessor processor, int requestCode) {
        return postGetJSONArray(0, processor, requestCode);
    }

    /**
     * Follows the same stream, string and JSON array layering as getJSONArray, but over a POST.
     */
    public Future<?> postGetJSONArray(int priority, JSONArrayProcessor processor, int requestCode) {
        return postGetString(priority, new JSONArrayStringProcessor(processor), requestCode);
    }

}
