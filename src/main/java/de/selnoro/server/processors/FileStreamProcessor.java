package de.selnoro.server.processors;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link StreamProcessor} for an {@link InputStream} containing binary bytes. This method stores
 * the bytes in a file, located at the given path. When the file is written successfully, this
 * processor passes the {@link File} to the receiving {@link FileProcessor}, otherwise a null
 * reference is sent.
 */
public class FileStreamProcessor implements StreamProcessor {

    private final File file;
    private final FileProcessor processor;

    /**
     * Initialize the processor with the location of the output file and a {@link FileProcessor} to
     * handle the resulting {@link File}.
     * @param file the location of the file
     * @param processor a {@link FileProcessor} to handle the resulting {@link File}
     */
    public FileStreamProcessor(File file, FileProcessor processor) {
        this.file = file;
        this.processor = processor;
    }

    @Override
    public void process(InputStream stream, int id) {
        if (stream != null) {
            // FileOutputStream truncates an existing file at this path, so a failed download still
            // leaves the old content overwritten or partly written.
            try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
                byte[] buffer = new byte[4096];
                int size;
                while ((size = stream.read(buffer)) != -1) {
                    output.write(buffer, 0, size);
                }
                // Closed first, so the receiver sees the complete file and a failing close only
                // reports null.
                output.close();
                processor.processFile(file, id);
                return;
            } catch (IOException e) {
                // do nothing
            }
        }
        // Reached for a null stream and for any IOException while copying; the file may then exist
        // in a partial state even though null is reported.
        processor.processFile(null, id);
    }

}
