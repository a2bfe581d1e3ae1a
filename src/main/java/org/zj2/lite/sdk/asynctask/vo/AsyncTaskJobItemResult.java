/*
 * Serializable record of one job item as read back. It holds the identifiers of the item, its job
 * and its task, plus the item's position, name and reference, status, result and remark, and start
 * and end times. Unlike the request classes, its setters return void, so it is filled field by
 * field rather than in a chain. Every field, the index included, uses an object type, so any value
 * not filled stays null. The record pairs with the item insert and item complete requests: it
 * joins the start data of one with the outcome fields of the other.
 */
package org.zj2.lite.sdk.asynctask.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

public class AsyncTaskJobItemResult implements Serializable {
    private static final long serialVersionUID = -1823472783074055127L;

    private String asyncTaskJobItemId;
    private String asyncTaskJobId;
    private String asyncTaskId;

    /**
     * An Integer here, while the insert request uses int, so a missing index shows up as null
     * rather than 0.
     */
    private Integer jobItemIdx;
    private String jobItemName;
    private Integer referenceType;
    private String referenceId;
    private String referenceNo;

    /**
     * The status is an Integer code; how it maps to a status is not defined in this class.
     */
    private Integer jobItemStatus;
    /**
     * Marked transient, so Java's built-in serialization skips it: a deserialized copy has a null
     * result while the remark and status remain. As an Object, it can hold any type.
     */
    private transient Object jobItemResult;
    private String jobItemResultRemark;

    /**
     * Start and end times are both kept, so the item's duration can be worked out from one record.
     */
    private LocalDateTime jobItemStartTime;
    private LocalDateTime jobItemEndTime;

    public String getAsyncTaskJobItemId() {
        return asyncTaskJobItemId;
    }

    public String getAsyncTaskJobId() {
        return asyncTaskJobId;
    }

    public String getAsyncTaskId() {
        return asyncTaskId;
    }

    public Integer getJobItemIdx() {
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

    public Integer getJobItemStatus() {
        return jobItemStatus;
    }

    public Object getJobItemResult() {
        return jobItemResult;
    }

    public String getJobItemResultRemark() {
        return jobItemResultRemark;
    }

    public LocalDateTime getJobItemStartTime() {
        return jobItemStartTime;
    }

    public LocalDateTime getJobItemEndTime() {
        return jobItemEndTime;
    }

    public void setAsyncTaskJobItemId(final String asyncTaskJobItemId) {
        this.asyncTaskJobItemId = asyncTaskJobItemId;
    }

    public void setAsyncTaskJobId(final String asyncTaskJobId) {
        this.asyncTaskJobId = asyncTaskJobId;
    }

    public void setAsyncTaskId(final String asyncTaskId) {
        this.asyncTaskId = asyncTaskId;
    }

    public void setJobItemIdx(final Integer jobItemIdx) {
        this.jobItemIdx = jobItemIdx;
    }

    public void setJobItemName(final String jobItemName) {
        this.jobItemName = jobItemName;
    }

    public void setReferenceType(final Integer referenceType) {
        this.referenceType = referenceType;
    }

    public void setReferenceId(final String referenceId) {
        this.referenceId = referenceId;
    }

    public void setReferenceNo(final String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public void setJobItemStatus(final Integer jobItemStatus) {
        this.jobItemStatus = jobItemStatus;
    }

    /**
     * Accepts any object, but the value does not survive Java serialization because the field is
     * transient.
     */
    public void setJobItemResult(final Object jobItemResult) {
        this.jobItemResult = jobItemResult;
    }

    public void setJobItemResultRemark(final String jobItemResultRemark) {
        this.jobItemResultRemark = jobItemResultRemark;
    }

    public void setJobItemStartTime(final LocalDateTime jobItemStartTime) {
        this.jobItemStartTime = jobItemStartTime;
    }

    public void setJobItemEndTime(final LocalDateTime jobItemEndTime) {
        this.jobItemEndTime = jobItemEndTime;
    }
}
