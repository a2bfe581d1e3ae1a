/*
 * Keeps export output in memory: bytes written to the stream from createOutputStream are read back
 * later through a separate copy from createInputStream.
 */
package org.zj2.lite.sdk.asynctask.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 导出资源-缓冲流
 */
public class ExportBufferResource implements ExportResource {

    private ByteArrayOutputStream outputStream;

    public ExportBufferResource() {
        this.outputStream = new ByteArrayOutputStream(4 * 1024);
    }

    @Override
    public Object rawResource() {
        return outputStream;
    }

    @Override
    public OutputStream createOutputStream() {
        // The reset drops bytes from any earlier write, so each call starts an empty buffer while
        // handing back the same stream object.
        this.outputStream.reset();
        return this.outputStream;
    }

    @Override
    public InputStream createInputStream() {
        // The current bytes are copied, so writes made after this call do not show in the returned
        // stream.
        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    @Override
    public void close() {
        // Once the buffer is dropped, any later stream call throws NullPointerException.
        this.outputStream = null;
    }

}
