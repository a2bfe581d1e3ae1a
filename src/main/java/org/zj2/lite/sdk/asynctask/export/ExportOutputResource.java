/*
 * Target that opens the stream that export content is written to.
 */
package org.zj2.lite.sdk.asynctask.export;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 导出输出资源
 */
public interface ExportOutputResource {

    OutputStream createOutputStream() throws IOException;
}
