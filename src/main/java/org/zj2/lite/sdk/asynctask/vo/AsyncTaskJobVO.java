/*
 * Holds one job record of an async task: a job id, the id of its parent task, the job start time
 * and its content as a String. Every setter returns this, so a job can be built in one chained
 * expression, and the class implements Serializable with a fixed serialVersionUID.
 */
package org.zj2.lite.sdk.asynctask.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * 异步任务的作业信息
 **/
public class AsyncTaskJobVO implements Serializable {

	/**
	 * Keep this value fixed, because changing it makes Java serialization reject data written by
	 * the current class.
	 */
	private static final long serialVersionUID = -7511529371597391540L;

	/**
	 * 异步任务子id
	 **/
	private String asyncTaskJobId;
	/**
	 * 业务任务id
	 **/
	private String asyncTaskId;

	/**
	 * 任务开始时间
	 **/
	private LocalDateTime jobStartTime;

	/**
	 * 任务执行内容（明细）
	 **/
	private String taskContent;

	public String getAsyncTaskJobId() {
		return this.asyncTaskJobId;
	}

	public String getAsyncTaskId() {
		return this.asyncTaskId;
	}

	public LocalDateTime getJobStartTime() {
		return this.jobStartTime;
	}

	public String getTaskContent() {
		return this.taskContent;
	}

	public AsyncTaskJobVO setAsyncTaskJobId(final String asyncTaskJobId) {
		this.asyncTaskJobId = asyncTaskJobId;
		return this;
	}

	public AsyncTaskJobVO setAsyncTaskId(final String asyncTaskId) {
		this.asyncTaskId = asyncTaskId;
		return this;
	}

	public AsyncTaskJobVO setJobStartTime(final LocalDateTime jobStartTime) {
		this.jobStartTime = jobStartTime;
		return this;
	}

	public AsyncTaskJobVO setTaskContent(final String taskContent) {
		this.taskContent = taskContent;
		return this;
	}


}
