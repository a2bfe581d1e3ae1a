/*
 * Serializable request for creating a task. It carries the task's type, domain, lock key and name;
 * two order references, each a type, id and number (a business order and a main order); the
 * content; an expiry; and a server. Every setter returns this so the whole request can be built in
 * one chain. No field is checked or defaulted here, so every value reaches the receiver exactly as
 * set, and unset references stay null.
 */
package org.zj2.lite.sdk.asynctask.vo;

import java.io.Serializable;

public class AsyncTaskInsertReq implements Serializable {
    private static final long serialVersionUID = -172748082724962143L;

    /**
     * A plain String, so any type value is accepted without checking.
     */
    private String taskType;
    private String taskDomainCode;
    /**
     * Held separately from taskDomainCode, so the lock key can differ from the domain even though
     * callers may set both to the same value.
     */
    private String taskLockKey;
    private String taskName;

    /**
     * The business order and the main order use the same shape: an Integer type plus a String id
     * and number.
     */
    private Integer bizOrderType;
    private String bizOrderId;
    private String bizOrderNo;
    private Integer mainOrderType;
    private String mainOrderId;
    private String mainOrderNo;

    /**
     * The content is a String, so any structured payload must be turned into text before it is
     * set.
     */
    private String taskContent;
    /**
     * A primitive long, so it is 0 when never set; its unit is not defined in this class.
     */
    private long taskExpireTime;
    /**
     * The server field, null unless set.
     */
    private String taskServer;

    public String getTaskType() {
        return taskType;
    }

    public String getTaskDomainCode() {
        return taskDomainCode;
    }

    public String getTaskLockKey() {
        return taskLockKey;
    }

    public String getTaskName() {
        return taskName;
    }

    public Integer getBizOrderType() {
        return bizOrderType;
    }

    public String getBizOrderId() {
        return bizOrderId;
    }

    public String getBizOrderNo() {
        return bizOrderNo;
    }

    public Integer getMainOrderType() {
        return mainOrderType;
    }

    public String getMainOrderId() {
        return mainOrderId;
    }

    public String getMainOrderNo() {
        return mainOrderNo;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public long getTaskExpireTime() {
        return taskExpireTime;
    }

    public String getTaskServer() {
        return taskServer;
    }

    /**
     * Setters return this, e.g. new
     * AsyncTaskInsertReq().setTaskType(type).setTaskDomainCode(code).setTaskContent(json).
     */
    public AsyncTaskInsertReq setTaskType(final String taskType) {
        this.taskType = taskType;
        return this;
    }

    public AsyncTaskInsertReq setTaskDomainCode(final String taskDomainCode) {
        this.taskDomainCode = taskDomainCode;
        return this;
    }

    public AsyncTaskInsertReq setTaskLockKey(final String taskLockKey) {
        this.taskLockKey = taskLockKey;
        return this;
    }

    public AsyncTaskInsertReq setTaskName(final String taskName) {
        this.taskName = taskName;
        return this;
    }

    public AsyncTaskInsertReq setBizOrderType(final Integer bizOrderType) {
        this.bizOrderType = bizOrderType;
        return this;
    }

    public AsyncTaskInsertReq setBizOrderId(final String bizOrderId) {
        this.bizOrderId = bizOrderId;
        return this;
    }

    public AsyncTaskInsertReq setBizOrderNo(final String bizOrderNo) {
        this.bizOrderNo = bizOrderNo;
        return this;
    }

    public AsyncTaskInsertReq setMainOrderType(final Integer mainOrderType) {
        this.mainOrderType = mainOrderType;
        return this;
    }

    public AsyncTaskInsertReq setMainOrderId(final String mainOrderId) {
        this.mainOrderId = mainOrderId;
        return this;
    }

    public AsyncTaskInsertReq setMainOrderNo(final String mainOrderNo) {
        this.mainOrderNo = mainOrderNo;
        return this;
    }

    public AsyncTaskInsertReq setTaskContent(final String taskContent) {
        this.taskContent = taskContent;
        return this;
    }

    public AsyncTaskInsertReq setTaskExpireTime(final long taskExpireTime) {
        this.taskExpireTime = taskExpireTime;
        return this;
    }

    public AsyncTaskInsertReq setTaskServer(final String taskServer) {
        this.taskServer = taskServer;
        return this;
    }
}
