/*
 * Queues an uploaded file as an "IMPORT" async task. addImportTask takes a lock keyed by the
 * file's MD5 to reject repeat uploads, lets the subclass parse the file into T, and passes that to
 * addImportTaskImpl. The domain code is chosen the same way as in the export handler.
 */
package org.zj2.lite.sdk.asynctask.handler.fileimport;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.multipart.MultipartFile;
import org.zj2.lite.sdk.asynctask.AsyncTasks;
import org.zj2.lite.sdk.asynctask.handler.AsyncContentDeserializer;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskHandler;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;
import org.zj2.lite.service.util.MultipartFileUtil;
import org.zj2.lite.util.ErrUtil;

/**
 * 导入异步任务 handler
 */
@SuppressWarnings("all")
public abstract class AsyncImportTaskHandler<T> implements AsyncContentDeserializer<T>, AsyncTaskSingleHandler<T> {
    protected final String taskDomainCode;

    public AsyncImportTaskHandler() {
        this(null);
    }

    public AsyncImportTaskHandler(String taskDomainCode) {
        this.taskDomainCode = StringUtils.isEmpty(taskDomainCode) ? AsyncTaskHandler.getTaskDomainCode(getClass()) : taskDomainCode;
    }

    @SneakyThrows
    public String addImportTask(MultipartFile file) {
        String fileMd5 = MultipartFileUtil.getMd5(file);
        // If the lock for this digest is already held, the same file content was taken earlier,
        // and it is rejected before being read.
        if (!MultipartFileUtil.tryLock(fileMd5)) {
            throw ErrUtil.failure("文件已经上传过，请勿重复上传或者更新文件再上传");
        }
        // On any failure while reading or queuing, the lock is released so the same file can be
        // uploaded again. On success the lock stays held, so identical content is refused next
        // time.
        try {
            T fileData = this.readFileData(file);
            return addImportTaskImpl(fileData);
        } catch (Throwable error) {
            MultipartFileUtil.removeLock(fileMd5);
            throw error;
        }
    }

    protected abstract T readFileData(MultipartFile file);

    /**
     * Mirrors the export handler, except that the task type is "IMPORT" and the content is the
     * parsed file data.
     */
    protected String addImportTaskImpl(T fileData) {
        return AsyncTasks.task(taskDomainCode).taskLockKey(taskDomainCode).taskType("IMPORT").taskContent(fileData).addTask();
    }
}
