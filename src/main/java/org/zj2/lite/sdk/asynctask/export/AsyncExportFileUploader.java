package org.zj2.lite.sdk.asynctask.export;

import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleContext;

/**
 * 文件上传接口(可自己实现)
 */
public interface AsyncExportFileUploader {

    /**
     * @param context  任务上下文(可根据业务判断存放在那个指定路径)
     * @param taskName 任务名称(可根据任务名称判断重命名文件名称)
     * @param in       输入流资源
     * @return
     * @throws Throwable
     */
    AsyncExportFile uploadFile(AsyncTaskSingleContext<?> context, String taskName, ExportInputResource in) throws Throwable;
}
