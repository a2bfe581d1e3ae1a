/*
 * Serializable request recording a job item as it starts under a task and job. It carries the
 * three identifiers, the item's position and name, an optional reference (type, id, number) and
 * the start time. Setters return this so the request can be built in one chain.
 */
package org.zj2.lite.sdk.asynctask.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

public class AsyncJobItemInsertReq implements Serializable {
    private static final long serialVersionUID = -1560555559537691724L;

    private String taskId;
    private String taskJobId;
    private String taskJobItemId;

    /**
     * A primitive int, so it is 0 when never set, unlike the Integer and String fields, which stay
     * null; an unset index cannot be told apart from index 0.
     */
    private int jobItemIdx;
    private String jobItemName;
    /**
     * referenceType, referenceId and referenceNo together describe what the item refers to; each
     * is null when not set.
     */
    private Integer referenceType;
    private String referenceId;
    private String referenceNo;

    /**
     * The item's start time; it has no end time, which the item-complete request carries.
     */
    private LocalDateTime jobItemStartTime;

    public String getTaskId() {
        return taskId;
    }

    public String getTaskJobId() {
        return taskJobId;
    }

    public String getTaskJobItemId() {
        return taskJobItemId;
    }

    public int getJobItemIdx() {
        return jobItemIdx;
    }

    public String getJobItemName() {
        return jobItemName;
    }

    public Integer getReferenceType() {
        return referenceType;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public LocalDateTime getJobItemStartTime() {
        return jobItemStartTime;
    }

    public AsyncJobItemInsertReq setTaskId(final String taskId) {
        this.taskId = taskId;
        return this;
    }

    public AsyncJobItemInsertReq setTaskJobId(final String taskJobId) {
        this.taskJobId = taskJobId;
        return this;
    }

    public AsyncJobItemInsertReq setTaskJobItemId(final String taskJobItemId) {
        this.taskJobItemId = taskJobItemId;
        return this;
    }

    /**
     * Any int is accepted, including negatives; nothing here checks the range.
     */
    public AsyncJobItemInsertReq setJobItemIdx(final int jobItemIdx) {
        this.jobItemIdx = jobItemIdx;
        return this;
    }

    public AsyncJobItemInsertReq setJobItemName(final String jobItemName) {
        this.jobItemName = jobItemName;
        return this;
    }

    public AsyncJobItemInsertReq setReferenceType(final Integer referenceType) {
        this.referenceType = referenceType;
        return this;
    }

    public AsyncJobItemInsertReq setReferenceId(final String referenceId) {
        this.referenceId = referenceId;
        return this;
    }

    public AsyncJobItemInsertReq setReferenceNo(final String referenceNo) {
        this.referenceNo = referenceNo;
        return this;
    }

    public AsyncJobItemInsertReq setJobItemStartTime(final LocalDateTime jobItemStartTime) {
        this.jobItemStartTime = jobItemStartTime;
        return this;
    }
}
