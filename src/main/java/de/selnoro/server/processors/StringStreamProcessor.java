package de.selnoro.server.processors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A {@link StreamProcessor} for an {@link InputStream} containing characters. This method
 * processes the stream to create a {@link String} from the charset and pass it to the receiving
 * {@link StringProcessor}.
 */
public class StringStreamProcessor implements StreamProcessor {

    private final StringProcessor processor;
    /**
     * Null means the platform default charset is used when reading.
     */
    private final String charset;

    /**
     * Initialize the processor with a {@link StringProcessor} to handle the resulting {@link
     * String} and the local charset for the default one on this android runtime environment.
     * @param processor a {@link StringProcessor} to handle the resulting {@link String}
     */
    public StringStreamProcessor(StringProcessor processor) {
        this(processor, null);
    }

    public StringStreamProcessor(StringProcessor processor, String charset) {
        this.processor = processor;
        this.charset = charset;
    }

    @Override
    public void process(InputStream stream, int id) {
        String string = null;
        if (stream != null) {
            try {
                // An unknown charset name raises UnsupportedEncodingException, an IOException, so
                // it ends with a null string rather than a crash.
                InputStreamReader streamReader = charset == null ? new InputStreamReader(stream)
                        : new InputStreamReader(stream, charset);
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();
                char[] buffer = new char[4096];
                int size;
                // Read in blocks, so line breaks arrive as they were sent.
                while ((size = reader.read(buffer)) != -1) {
                    builder.append(buffer, 0, size);
                }
                // An empty stream produces "" rather than null, so null only marks a missing
                // stream or a read failure.
                string = builder.toString();
            } catch (IOException e) {
                // if reading fails, the string stays null
            }
        }
        if (processor != null) {
            processor.processString(string, id);
        }
    }

}
