package org.zj2.lite.sdk.asynctask.export;

/**
 * 导出资源
 */
public interface ExportResource extends AutoCloseable, ExportOutputResource, ExportInputResource {

    /**
     * 获取原始资源
     *
     * @return
     */
    Object rawResource();
}
