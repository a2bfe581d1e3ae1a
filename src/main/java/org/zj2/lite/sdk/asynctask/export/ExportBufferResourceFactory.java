/*
 * Singleton factory that returns a new in-memory ExportBufferResource on each create call; the
 * private constructor keeps INSTANCE the only instance.
 */
package org.zj2.lite.sdk.asynctask.export;

public class ExportBufferResourceFactory implements ExportResourceFactory {

    public final static ExportBufferResourceFactory INSTANCE = new ExportBufferResourceFactory();

    private ExportBufferResourceFactory() {
    }

    @Override
    public ExportResource create() {
        return new ExportBufferResource();
    }
}
