/*
 * Serializable request describing a job as it starts under a task. It carries the task and job
 * identifiers, a single-job flag, and where and when the job runs: start time, application,
 * server, thread name and tid. Setters return this so the whole request can be built in one chain.
 */
package org.zj2.lite.sdk.asynctask.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

public class AsyncJobInsertReq implements Serializable {
    private static final long serialVersionUID = -1560555559537691724L;

    private String taskId;
    private String taskJobId;
    /**
     * An Integer rather than an int, so it stays null when never set; its allowed values are not
     * defined in this class.
     */
    private Integer singleJobFlag;
    /**
     * Held apart from jobServer, so the server recorded for the task and the one running this job
     * can differ.
     */
    private String taskServer;

    /**
     * The fields from here on describe the runtime where the job executes.
     */
    private LocalDateTime jobStartTime;
    private String jobApplication;
    private String jobServer;
    private String jobThreadName;
    /**
     * A separate String from jobThreadName, so both identifiers of the thread are kept.
     */
    private String jobTid;

    public String getTaskId() {
        return taskId;
    }

    public String getTaskJobId() {
        return taskJobId;
    }

    public Integer getSingleJobFlag() {
        return singleJobFlag;
    }

    public String getTaskServer() {
        return taskServer;
    }

    public LocalDateTime getJobStartTime() {
        return jobStartTime;
    }

    public String getJobApplication() {
        return jobApplication;
    }

    public String getJobServer() {
        return jobServer;
    }

    public String getJobThreadName() {
        return jobThreadName;
    }

    public String getJobTid() {
        return jobTid;
    }

    /**
     * Setters return this, e.g. new
     * AsyncJobInsertReq().setTaskId(t).setTaskJobId(j).setJobStartTime(now).
     */
    public AsyncJobInsertReq setTaskId(final String taskId) {
        this.taskId = taskId;
        return this;
    }

    public AsyncJobInsertReq setTaskJobId(final String taskJobId) {
        this.taskJobId = taskJobId;
        return this;
    }

    public AsyncJobInsertReq setSingleJobFlag(final Integer singleJobFlag) {
        this.singleJobFlag = singleJobFlag;
        return this;
    }

    public AsyncJobInsertReq setTaskServer(final String taskServer) {
        this.taskServer = taskServer;
        return this;
    }

    public AsyncJobInsertReq setJobStartTime(final LocalDateTime jobStartTime) {
        this.jobStartTime = jobStartTime;
        return this;
    }

    public AsyncJobInsertReq setJobApplication(final String jobApplication) {
        this.jobApplication = jobApplication;
        return this;
    }

    public AsyncJobInsertReq setJobServer(final String jobServer) {
        this.jobServer = jobServer;
        return this;
    }

    public AsyncJobInsertReq setJobThreadName(final String jobThreadName) {
        this.jobThreadName = jobThreadName;
        return this;
    }

    public AsyncJobInsertReq setJobTid(final String jobTid) {
        this.jobTid = jobTid;
        return this;
    }
}
