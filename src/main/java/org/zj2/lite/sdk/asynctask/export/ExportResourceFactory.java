/*
 * Creates a fresh ExportResource for each export; the implementations shown use memory or a
 * temporary file.
 */
package org.zj2.lite.sdk.asynctask.export;

public interface ExportResourceFactory {

    ExportResource create();

}
