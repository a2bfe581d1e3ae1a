/*
 * Runs an export as an async task. addExportTask queues the query parameters as an "EXPORT" task
 * whose domain and lock key are both taskDomainCode, and handle later runs that task. handle opens
 * one export resource, lets the subclass write into it through doExport, asks for a file name, and
 * uploads the resource. It then records either the uploaded file as the task result or a failure
 * status. The resource factory and the uploader are optional injected beans: a file-based factory
 * is used when none is injected, and the resource is closed by try-with-resources on every path
 * out of handle.
 */
package org.zj2.lite.sdk.asynctask.handler.fileexport;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.zj2.lite.sdk.asynctask.AsyncTasks;
import org.zj2.lite.sdk.asynctask.export.AsyncExportFile;
import org.zj2.lite.sdk.asynctask.export.AsyncExportFileUploader;
import org.zj2.lite.sdk.asynctask.export.ExportFileResourceFactory;
import org.zj2.lite.sdk.asynctask.export.ExportInputResource;
import org.zj2.lite.sdk.asynctask.export.ExportOutputResource;
import org.zj2.lite.sdk.asynctask.export.ExportResource;
import org.zj2.lite.sdk.asynctask.export.ExportResourceFactory;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskHandler;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleContext;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;
import org.zj2.lite.service.constant.HandleStatusEnum;

@SuppressWarnings("all")
public abstract class AsyncExportTaskHandler<T> implements AsyncTaskSingleHandler<T> {
    /**
     * Serves both as the task domain and as the task lock key, and is fixed once the constructor
     * runs.
     */
    protected final String taskDomainCode;

    /**
     * With required set to false, this field and fileUploader stay null when no bean exists, and
     * newExportResource and uploadFile each handle that null.
     */
    @Autowired(required = false)
    protected ExportResourceFactory resourceFactory;
    @Autowired(required = false)
    protected AsyncExportFileUploader fileUploader;

    public AsyncExportTaskHandler() {
        this(null);
    }

    public AsyncExportTaskHandler(String taskDomainCode) {
        // getClass() is the concrete subclass, so a null or empty argument gives each subclass the
        // code derived from its own class.
        this.taskDomainCode = StringUtils.isEmpty(taskDomainCode) ? AsyncTaskHandler.getTaskDomainCode(getClass()) : taskDomainCode;
    }

    /**
     * Being final, this is the one public way to queue an export; subclasses change how tasks are
     * queued by overriding addExportTaskImpl. It returns the String from addTask.
     */
    public final String addExportTask(T queryParams) {
        return addExportTaskImpl(queryParams);
    }

    protected String addExportTaskImpl(T queryParams) {
        // Because the lock key is the domain code itself, every export queued by one handler
        // shares the same lock key.
        return AsyncTasks.task(taskDomainCode).taskLockKey(taskDomainCode).taskType("EXPORT").taskContent(queryParams).addTask();
    }

    @Override
    public void handle(AsyncTaskSingleContext<T> context, T queryParams) throws Throwable {
        // The same resource is passed first as an ExportOutputResource to doExport and then as an
        // ExportInputResource to uploadFile, so ExportResource must serve as both.
        try (ExportResource resource = newExportResource()) {
            this.doExport(context, queryParams, resource);
            // 上传文件
            context.updateProcess("上传文件");
            // The name is requested only after doExport returns, so it can depend on anything the
            // export step set.
            String fileName = getFileName(context, queryParams);
            AsyncExportFile file = this.uploadFile(context, fileName, resource);
            // A null file is recorded as a FAILURE status with a remark, without throwing, so
            // handle still returns normally.
            if (file == null) {
                context.setHandleStatus(HandleStatusEnum.FAILURE);
                context.setHandleRemark("无法上传文件");
                // Setting current progress to the total marks the task finished in both branches,
                // whatever progress doExport had reported.
                context.updateProcess(context.getTotalProcess(), "无法上传文件");
            } else {
                context.setHandleResult(file);
                context.updateProcess(context.getTotalProcess(), "完成导出");
            }
        }
    }

    /**
     * Any Throwable from here leaves handle after the resource is closed, and the upload step is
     * skipped.
     */
    protected abstract void doExport(AsyncTaskSingleContext<T> context, T queryParams, ExportOutputResource resource) throws Throwable;

    protected abstract String getFileName(AsyncTaskSingleContext<T> context, T queryParams);

    /**
     * A new resource is created for each handle call.
     */
    protected ExportResource newExportResource() {
        ExportResourceFactory factory = this.resourceFactory == null ? ExportFileResourceFactory.INSTANCE : this.resourceFactory;
        return factory.create();
    }


    /**
     * Returns null when no uploader was injected, which handle records as a failed upload unless a
     * subclass overrides this method.
     */
    protected AsyncExportFile uploadFile(AsyncTaskSingleContext<T> context, String fileName, ExportInputResource resource) throws Throwable {
        return this.fileUploader == null ? null : this.fileUploader.uploadFile(context, fileName, resource);
    }
}
