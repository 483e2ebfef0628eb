/*
 * A process-wide manager that runs HTTP GET and POST requests one at a time on a PriorityExecutor
 * and passes each response stream to a StreamProcessor, together with the caller's request code.
 * Each request is a task whose finally block calls the processor, so the processor gets a stream
 * on success and null on failure. shutdown drops the shared instance, so the next getInstance
 * builds a new manager with a fresh executor.
 */
package de.selnoro.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.selnoro.server.processors.StreamProcessor;
import de.selnoro.server.processors.StringStreamProcessor;
import de.selnoro.server.producers.StreamProducer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Future;

public class ConnectionManager {

    /**
     * Created on the first getInstance call and set back to null by shutdown.
     */
    private static ConnectionManager instance;

    private PriorityExecutor executor;

    private ConnectionManager() {
        executor = new PriorityExecutor();
    }

    public static ConnectionManager getInstance() {
        if (instance == null)
            instance = new ConnectionManager();
        return instance;
    }

    /**
     * Returns false when the system reports no active network, or one that is not connected.
     */
    public static boolean networkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Only tasks still waiting in the queue are cancelled; the task that is already running is not
     * in the queue and keeps going.
     */
    public void clear(boolean interrupt) {
        executor.clear(interrupt);
    }

    /**
     * The old executor's shutdown still lets queued tasks run. New calls on this manager return
     * null, while getInstance hands out a new manager.
     */
    public void shutdown() {
        instance = null;
        if (!executor.isShutdown())
            executor.shutdown();
    }

    /**
     * The properties map is read on the worker thread when the task runs, not when it is
     * submitted.
     */
    public Future<?> get(final URL url, final Map<String, String> properties, int priority, final StreamProcessor processor, final int requestCode) {
        if (executor.isShutdown()) {
            return null;
        } else {
            return executor.submit(new Runnable() {
                @Override
                public void run() {
                    InputStream inputStream = null;
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoOutput(false);
                        connection.setDoInput(true);
                        for (Map.Entry<String, String> entry : properties.entrySet())
                            connection.setRequestProperty(entry.getKey(), entry.getValue());
                        connection.connect();
                        // For a status of 400 or above, for example 404, inputStream stays null,
                        // so the finally block passes null to the processor.
                        if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                            BufferedInputStream errorStream = new BufferedInputStream(connection.getErrorStream());
                            // Consume the error response without a callback; the caller's processor receives null
                            new StringStreamProcessor(null).process(errorStream, requestCode);
                            errorStream.close();
                        } else {
                            inputStream = new BufferedInputStream(connection.getInputStream());
                        }
                    } catch (IOException e) {
                        // pass
                    } finally {
                        // The processor runs before the stream is closed, so it must finish
                        // reading inside process.
                        if (processor != null)
                            processor.process(inputStream, requestCode);
                        if (inputStream != null)
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                // pass
                            }
                        if (connection != null)
                            connection.disconnect();
                    }
                }
            }, priority);
        }
    }

    /**
     * Unlike get, this sends no properties, and for status codes of 400 or above the error body is
     * passed to the processor rather than null.
     */
    public Future<?> post(final URL url, int priority, final StreamProducer producer, final StreamProcessor processor, final int requestCode) {
        if (executor.isShutdown()) {
            return null;
        } else {
            return executor.submit(new Runnable() {
                @Override
                public void run() {
                    OutputStream outputStream = null;
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        // A chunk length of 0 asks for the default chunk size, so the body is
                        // streamed without knowing its length in advance.
                        connection.setChunkedStreamingMode(0);
                        // setup runs before connect, so the producer can still configure the
                        // request.
                        if (producer != null)
                            producer.setup(connection);
                        connection.connect();
                        outputStream = new BufferedOutputStream(connection.getOutputStream());
                    } catch (IOException e) {
                        // pass
                    } catch (RuntimeException | Error e) {
                        if (producer != null)
                            producer.produce(null);
                        if (processor != null)
                            processor.process(null, requestCode);
                        if (connection != null)
                            connection.disconnect();
                        throw e;
                    }
                    // After an IOException, outputStream is null, so the producer must accept
                    // null.
                    if (producer != null)
                        producer.produce(outputStream);
                    InputStream inputStream = null;
                    try {
                        if (outputStream != null) {
                            // Closing the output ends the request body; it has to happen before
                            // the response code is read.
                            outputStream.close();
                            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                                inputStream = new BufferedInputStream(connection.getErrorStream());
                            } else {
                                inputStream = new BufferedInputStream(connection.getInputStream());
                            }
                        }
                    } catch (IOException e) {
                        // pass
                    } finally {
                        if (processor != null)
                            processor.process(inputStream, requestCode);
                        if (inputStream != null)
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                // pass
                            }
                        if (connection != null)
                            connection.disconnect();
                    }
                }
            }, priority);
        }
    }

}
