/*
 * Runs a whole task as a single handler call and also serves as that handler's context for
 * progress reports. Each updateProcess variant clamps its numbers, stores them in the inherited
 * progress fields and sends an AsyncJobProcessReq through updateProgress.
 */
package org.zj2.lite.sdk.asynctask;

import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleContext;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;
import org.zj2.lite.sdk.asynctask.vo.AsyncJobProcessReq;

/**
 * 单个任务
 * @param <T> 任务内容类型
 */
class AsyncTaskSingleJob<T> extends AbstractAsyncTaskJob<T> implements AsyncTaskSingleContext<T> {

    public AsyncTaskSingleJob(AsyncTaskInstance taskInstance) {
        super(taskInstance, true);
    }

    @Override
    public void updateProcess(String processRemark) {
        // Only the remark is sent; the stored progress and counts are left unchanged.
        AsyncJobProcessReq process = new AsyncJobProcessReq().setTaskId(this.getTaskId())
            .setTaskJobId(this.getTaskJobId()).setProcessRemark(processRemark);
        this.updateProgress(process);
    }

    @Override
    public void updateProcess(int currentProcess, String processRemark) {
        // Progress is clamped to 0..totalProcessValue: with a total of 100, 150 becomes 100 and -5
        // becomes 0.
        currentProcess = currentProcess < 0 ? 0 : Math.min(currentProcess, this.totalProcessValue);
        this.currentProcessValue = currentProcess;
        AsyncJobProcessReq process = new AsyncJobProcessReq()
            .setTaskId(this.getTaskId())
            .setTaskJobId(this.getTaskJobId())
            .setCurrentProcess(currentProcess)
            .setProcessRemark(processRemark);
        this.updateProgress(process);
    }

    @Override
    public void updateProcess(int currentProcess, int successCount, int failureCount, String processRemark) {
        currentProcess = currentProcess < 0 ? 0 : Math.min(currentProcess, this.totalProcessValue);
        // Negative counts are raised to 0 before they are stored and sent.
        successCount = Math.max(successCount, 0);
        failureCount = Math.max(failureCount, 0);
        this.currentProcessValue = currentProcess;
        this.successCountValue = successCount;
        this.failureCountValue = failureCount;
        AsyncJobProcessReq process = new AsyncJobProcessReq().setTaskId(this.getTaskId())
            .setTaskJobId(this.getTaskJobId()).setCurrentProcess(currentProcess).setSuccessCount(successCount)
            .setFailureCount(failureCount).setProcessRemark(processRemark);
        this.updateProgress(process);
    }

    @Override
    public void doExecute() throws Throwable {
        // The cast is unchecked, so a handler that is not an AsyncTaskSingleHandler fails with
        // ClassCastException only at this point.
        AsyncTaskSingleHandler<T> handler = (AsyncTaskSingleHandler<T>) this.taskInstance.getHandlerHolder().getHandler();
        handler.handle(this, this.taskContent);
    }
}
