/*
 * Serializable name-and-location pair for an exported file, which
 * AsyncExportFileUploader.uploadFile returns; it can be built through the two-argument constructor
 * or empty and then filled with the setters.
 */
package org.zj2.lite.sdk.asynctask.export;

import java.io.Serializable;

/**
 * 异步导出文件
 */
public class AsyncExportFile implements Serializable {

    private static final long serialVersionUID = -5378551107492668001L;

    /** 文件名 **/
    private String fileName;
    /** 文件地址 **/
    private String fileUrl;

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * The no-argument constructor leaves both fields null until the setters run.
     */
    public AsyncExportFile() {
    }

    public AsyncExportFile(String fileName, String fileUrl) {
        this.fileName = fileName;
        this.fileUrl = fileUrl;
    }
}
