/*
 * Builds a multipart/form-data request body from copied maps of text fields and files. setup marks
 * the connection keep-alive and sets the content type carrying the fixed boundary, which
 * HttpURLConnection only accepts before the request is sent, so it has to run before produce.
 * produce writes each text field as one part, then each file as one part with its raw bytes, and
 * ends with the closing boundary.
 */
package de.selnoro.server.producers;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FileStreamProducer implements StreamProducer {

    /**
     * Parts are split on this boundary, so it must not occur inside any field value or file
     * content.
     */
    private static final String BOUNDARY = "AaB03x";
    private static final String CONNECTION = "Connection";
    private static final String KEEP_ALIVE = "Keep-Alive";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_FORM_DATA = "multipart/form-data; boundary=" + BOUNDARY;
    private static final String DELIMITER = "--";
    private static final String LINE_BREAK = "\r\n";
    private static final String START_LINE = DELIMITER + BOUNDARY + LINE_BREAK;
    private static final String PARAM_DISPOSITION = "Content-Disposition: form-data; name=\"%s\"\r\n";
    private static final String CONTENT_DISPOSITION = "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n";
    private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding: binary\r\n";
    private static final String END_LINE = DELIMITER + BOUNDARY + DELIMITER + LINE_BREAK;

    /**
     * Copies of the caller's maps, so later changes to them do not alter the body; HashMap order
     * means parts follow no set order.
     */
    private final Map<String, String> queries = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();

    /**
     * A null map makes putAll throw a NullPointerException.
     */
    public FileStreamProducer(Map<String, String> queries, Map<String, File> files) {
        this.queries.putAll(queries);
        this.files.putAll(files);
    }

    @Override
    public void setup(HttpURLConnection connection) {
        connection.setRequestProperty(CONNECTION, KEEP_ALIVE);
        connection.setRequestProperty(CONTENT_TYPE, CONTENT_FORM_DATA);
    }

    @Override
    public void produce(OutputStream stream) {
        // A null stream writes nothing and throws nothing.
        if (stream != null) {
            try {
                DataOutputStream request = new DataOutputStream(stream);
                for (Map.Entry<String, String> query : queries.entrySet()) {
                    request.writeBytes(START_LINE);
                    // writeBytes keeps only the low byte of each char, so names and values are
                    // encoded as UTF-8 explicitly.
                    request.write(String.format(PARAM_DISPOSITION, query.getKey()).getBytes(StandardCharsets.UTF_8));
                    request.writeBytes(LINE_BREAK);
                    // Removing each CRLF pair keeps a value to a single line, for example "a\r\nb"
                    // is sent as "ab".
                    request.write((query.getValue().replace(LINE_BREAK, "") + LINE_BREAK)
                            .getBytes(StandardCharsets.UTF_8));
                }
                int length;
                // One buffer is reused for every file.
                byte[] buffer = new byte[4096];
                for (Map.Entry<String, File> file : files.entrySet()) {
                    File binFile = file.getValue();
                    request.writeBytes(START_LINE);
                    // Only the file's name, not its path, is sent as the filename.
                    request.write(String.format(CONTENT_DISPOSITION, file.getKey(), binFile.getName())
                            .getBytes(StandardCharsets.UTF_8));
                    request.writeBytes(CONTENT_TRANSFER_ENCODING);
                    request.writeBytes(LINE_BREAK);
                    try(InputStream fileInputStream = new BufferedInputStream(new FileInputStream(binFile))) {
                        while ((length = fileInputStream.read(buffer)) != -1) {
                            request.write(buffer, 0, length);
                        }
                    } catch (IOException e) {
                        // a file that cannot be read ends its part early, the others are still sent
                    }
                    // This CRLF ends the file content before the next boundary line.
                    request.writeBytes(LINE_BREAK);
                }
                request.writeBytes(END_LINE);
                // Flushes buffered bytes but leaves the stream open for its owner to close.
                request.flush();
            } catch (IOException e) {
                // do nothing
            }
        }
    }

}
