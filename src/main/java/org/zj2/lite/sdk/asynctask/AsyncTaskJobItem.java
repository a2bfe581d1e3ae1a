/*
 * Runs one item of a batch task as its own context. It shares the parent batch job's task instance
 * and attribute map, and answers job-level queries such as job id, content, progress and counts by
 * delegating to that job. run stamps a start time, records the item in storage, calls the batch
 * handler with the item's data, and then hands the caught error, or null, to complete. Storage
 * writes go through AsyncUtil.execute keyed by task id, while completion is also reported straight
 * to the parent job through onJobItemCompleted.
 */
package org.zj2.lite.sdk.asynctask;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.time.LocalDateTime;

import org.zj2.lite.sdk.asynctask.handler.AsyncBatchTaskHandler;
import org.zj2.lite.sdk.asynctask.handler.AsyncContentSerializer;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskBatchContext;
import org.zj2.lite.sdk.asynctask.vo.AsyncJobItemCompleteReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncJobItemInsertReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskJobItemData;
import org.zj2.lite.service.constant.HandleStatusEnum;
import org.zj2.lite.util.AsyncUtil;

class AsyncTaskJobItem<T, D> extends AbstractAsyncTaskContext<T>
        implements AsyncTaskBatchContext<T, D>, Runnable {

    private final AsyncTaskBatchJob<T, D> taskJob;
    private final String taskJobItemId;
    private final int jobItemIdx;
    private final AsyncTaskJobItemData<D> data;

    private LocalDateTime jobItemStartTime;

    public AsyncTaskJobItem(AsyncTaskBatchJob<T, D> taskJob, int jobItemIdx, AsyncTaskJobItemData<D> data) {
        super(taskJob.getTaskInstance(), taskJob.attrs);
        this.taskJob = taskJob;
        this.jobItemIdx = jobItemIdx;
        // A fresh IdWorker id is drawn each time an item object is built, even for the same index.
        this.taskJobItemId = IdWorker.getIdStr();
        this.data = data;
    }

    @Override
    public String getTaskJobId() {
        return this.taskJob.getTaskJobId();
    }

    @Override
    public LocalDateTime getJobStartTime() {
        return this.taskJob.getJobStartTime();
    }

    @Override
    public T getTaskContent() {
        return this.taskJob.getTaskContent();
    }

    @Override
    public int getTotalProcess() {
        return this.taskJob.getTotalProcess();
    }

    @Override
    public int getCurrentProcess() {
        return this.taskJob.getCurrentProcess();
    }

    @Override
    public int getSuccessCount() {
        return this.taskJob.getSuccessCount();
    }

    @Override
    public int getFailureCount() {
        return this.taskJob.getFailureCount();
    }

    /**
     * Catching Throwable, Errors included, means complete runs once per run whatever the handler
     * throws. The cast assumes the handler is an AsyncBatchTaskHandler, which holds when
     * AsyncTaskInstance chose a batch job.
     */
    @Override
    public void run() {
        jobItemStartTime = LocalDateTime.now();
        insertJobItem(jobItemStartTime);
        Throwable error = null;
        try {
            AsyncBatchTaskHandler<T, D> handler = (AsyncBatchTaskHandler<T, D>) taskInstance.getHandlerHolder().getHandler();
            handler.handle(this, data.getData());
        } catch (Throwable e) {
            error = e;
        } finally {
            complete(error);
        }
    }

    /**
     * The request is built on the calling thread from the item data, and the insert itself is
     * handed to AsyncUtil.execute with the task id as key.
     */
    protected void insertJobItem(LocalDateTime dateTime) {
        AsyncJobItemInsertReq req = new AsyncJobItemInsertReq().setTaskId(getTaskId()).setTaskJobId(getTaskJobId())
                .setTaskJobItemId(getTaskJobItemId()).setJobItemIdx(jobItemIdx).setJobItemStartTime(dateTime)
                .setJobItemName(data.getJobItemName()).setReferenceType(data.getReferenceType())
                .setReferenceId(data.getReferenceId()).setReferenceNo(data.getReferenceNo());
        AsyncUtil.execute(getTaskId(), () -> taskInstance.getTaskDomain().insertJobItem(req));
    }

    /**
     * The result is serialized with the shared default serializer, whatever serializer the handler
     * has. The storage update is queued the same way as the insert, and then the parent job
     * receives the item's status and remark.
     */
    @Override
    protected void complete0(HandleStatusEnum status, String handleRemark, Object handleResult) {
        AsyncJobItemCompleteReq completeReq = new AsyncJobItemCompleteReq().setTaskJobItemId(taskJobItemId)
                .setEndTime(LocalDateTime.now()).setStatus(status).setRemark(handleRemark)
                .setResult(AsyncContentSerializer.defaultSerialize(handleResult));
        AsyncUtil.execute(getTaskId(), () -> taskInstance.getTaskDomain().updateJobItemResult(completeReq));
        this.taskJob.onJobItemCompleted(this, status, handleRemark);
    }

    @Override
    public String getTaskJobItemId() {
        return this.taskJobItemId;
    }

    @Override
    public LocalDateTime getJobItemStartTime() {
        return this.jobItemStartTime;
    }

    @Override
    public int getTotalItemCount() {
        return taskJob.getTotalItemCount();
    }

    @Override
    public int getJobItemIdx() {
        return jobItemIdx;
    }

    @Override
    public AsyncTaskJobItemData<D> getJobItemData() {
        return data;
    }
}
