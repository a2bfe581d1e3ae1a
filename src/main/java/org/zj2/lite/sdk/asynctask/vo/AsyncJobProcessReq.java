/*
 * Serializable progress update for one job of a task: total and current progress, success and
 * failure counts, and a remark. Setters return this so an update can be built in one chain.
 */
package org.zj2.lite.sdk.asynctask.vo;

import java.io.Serializable;

public class AsyncJobProcessReq implements Serializable {
    private static final long serialVersionUID = -643293490570309094L;

    private String taskId;
    private String taskJobId;
    /**
     * All four counters start at -1 rather than 0, so any counter the caller leaves unset reaches
     * the receiver as -1. For example, new AsyncJobProcessReq().setCurrentProcess(5) carries total
     * -1, success -1 and failure -1, which is different from a real zero.
     */
    private int totalProcess = -1;
    private int currentProcess = -1;
    private int successCount = -1;
    private int failureCount = -1;
    /**
     * Null unless set, since the remark, unlike the counters, has no default.
     */
    private String processRemark;

    public String getTaskId() {
        return taskId;
    }

    public String getTaskJobId() {
        return taskJobId;
    }

    public int getTotalProcess() {
        return totalProcess;
    }

    public int getCurrentProcess() {
        return currentProcess;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public String getProcessRemark() {
        return processRemark;
    }

    public AsyncJobProcessReq setTaskId(final String taskId) {
        this.taskId = taskId;
        return this;
    }

    public AsyncJobProcessReq setTaskJobId(final String taskJobId) {
        this.taskJobId = taskJobId;
        return this;
    }

    /**
     * No check is made that currentProcess stays within totalProcess or that values are
     * non-negative; any int is stored as given.
     */
    public AsyncJobProcessReq setTotalProcess(final int totalProcess) {
        this.totalProcess = totalProcess;
        return this;
    }

    public AsyncJobProcessReq setCurrentProcess(final int currentProcess) {
        this.currentProcess = currentProcess;
        return this;
    }

    public AsyncJobProcessReq setSuccessCount(final int successCount) {
        this.successCount = successCount;
        return this;
    }

    public AsyncJobProcessReq setFailureCount(final int failureCount) {
        this.failureCount = failureCount;
        return this;
    }

    public AsyncJobProcessReq setProcessRemark(final String processRemark) {
        this.processRemark = processRemark;
        return this;
    }
}
