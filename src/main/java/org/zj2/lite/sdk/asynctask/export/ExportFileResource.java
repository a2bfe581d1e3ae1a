/*
 * Backs an export with one file on disk. Each createOutputStream or createInputStream call opens a
 * new stream on that file and records it. close then closes every recorded stream and deletes the
 * file. Content has to be written and flushed before it is read back, and nothing can be read
 * after close.
 */
package org.zj2.lite.sdk.asynctask.export;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 导出资源-文件流
 */
public class ExportFileResource implements ExportResource {

    private final File file;
    private final List<Closeable> ioStreams;

    public ExportFileResource(File folder, String fileName) {
        this(new File(folder, fileName));
    }

    public ExportFileResource(File file) {
        this.file = file;
        this.ioStreams = new ArrayList<>(2);
    }

    @Override
    public Object rawResource() {
        return file;
    }

    @Override
    public OutputStream createOutputStream() throws FileNotFoundException {
        // FileOutputStream truncates an existing file, so a second call discards what the first
        // one wrote.
        OutputStream stream = new FileOutputStream(file);
        ioStreams.add(stream);
        return stream;
    }

    @Override
    public InputStream createInputStream() throws FileNotFoundException {
        InputStream stream = new FileInputStream(file);
        ioStreams.add(stream);
        return stream;
    }

    @Override
    public void close() {
        // A failure while closing one stream is ignored, so the remaining streams still get closed
        // and the file is still deleted.
        for (Closeable e : ioStreams) {
            try {
                e.close();
            } catch (Throwable ex) {
            }
        }
        try {
            // Delete errors, such as a file that was never created, are swallowed, so close never
            // throws.
            Files.delete(file.toPath());
        } catch (Throwable ex) {
        }
    }
}
