/*
 * Serializable request that reports how one job item ended: its end time, status, remark and
 * result. Unlike the job-level request, it names the item only by taskJobItemId, with no task or
 * job id.
 */
package org.zj2.lite.sdk.asynctask.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.zj2.lite.service.constant.HandleStatusEnum;

public class AsyncJobItemCompleteReq implements Serializable {
    private static final long serialVersionUID = 4286582413921136876L;

    /**
     * The only identifier in this request, so it alone must pick out the item.
     */
    private String taskJobItemId;
    private LocalDateTime endTime;
    private HandleStatusEnum status;
    private String remark;
    /**
     * Like the job-level result, this is a String, so structured results must be turned into text
     * first.
     */
    private String result;

    public String getTaskJobItemId() {
        return taskJobItemId;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public HandleStatusEnum getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getResult() {
        return result;
    }

    /**
     * Setters return this for chaining.
     */
    public AsyncJobItemCompleteReq setTaskJobItemId(final String taskJobItemId) {
        this.taskJobItemId = taskJobItemId;
        return this;
    }

    public AsyncJobItemCompleteReq setEndTime(final LocalDateTime endTime) {
        this.endTime = endTime;
        return this;
    }

    public AsyncJobItemCompleteReq setStatus(final HandleStatusEnum status) {
        this.status = status;
        return this;
    }

    public AsyncJobItemCompleteReq setRemark(final String remark) {
        this.remark = remark;
        return this;
    }

    public AsyncJobItemCompleteReq setResult(final String result) {
        this.result = result;
        return this;
    }
}
