/*
 * Serializable request that reports how one job of a task ended: which job it was, its end time,
 * status, remark and result. Each setter returns this, so a request can be built in one chained
 * expression.
 */
package org.zj2.lite.sdk.asynctask.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.zj2.lite.service.constant.HandleStatusEnum;

public class AsyncJobCompleteReq implements Serializable {
    private static final long serialVersionUID = 8389196446977518992L;

    /**
     * taskId and taskJobId together name the job being completed.
     */
    private String taskId;
    private String taskJobId;
    private LocalDateTime endTime;
    private HandleStatusEnum status;
    private String remark;
    /**
     * The result is carried as a String, so a structured result must be turned into text by the
     * caller before it is set.
     */
    private String result;

    public String getTaskId() {
        return taskId;
    }

    public String getTaskJobId() {
        return taskJobId;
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
     * Setters return this, e.g. new
     * AsyncJobCompleteReq().setTaskId(t).setTaskJobId(j).setStatus(s).
     */
    public AsyncJobCompleteReq setTaskId(final String taskId) {
        this.taskId = taskId;
        return this;
    }

    public AsyncJobCompleteReq setTaskJobId(final String taskJobId) {
        this.taskJobId = taskJobId;
        return this;
    }

    public AsyncJobCompleteReq setEndTime(final LocalDateTime endTime) {
        this.endTime = endTime;
        return this;
    }

    public AsyncJobCompleteReq setStatus(final HandleStatusEnum status) {
        this.status = status;
        return this;
    }

    public AsyncJobCompleteReq setRemark(final String remark) {
        this.remark = remark;
        return this;
    }

    public AsyncJobCompleteReq setResult(final String result) {
        this.result = result;
        return this;
    }
}
