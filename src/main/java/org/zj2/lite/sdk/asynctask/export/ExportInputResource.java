/*
 * Source that opens a stream for reading export content, as handed to an uploader.
 */
package org.zj2.lite.sdk.asynctask.export;

import java.io.IOException;
import java.io.InputStream;

/**
 * 导出输入资源
 */
public interface ExportInputResource {

    InputStream createInputStream() throws IOException;
}
