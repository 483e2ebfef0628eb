/*
 * Writes a request body: setup configures the connection, produce writes bytes.
 */
package de.selnoro.server.producers;

import java.io.OutputStream;
import java.net.HttpURLConnection;

public interface StreamProducer {

    void setup(HttpURLConnection connection);

    void produce(OutputStream stream);

}
