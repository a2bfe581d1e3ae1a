/*
 * Extends the task record with the state of its current job: a single-job flag, total, current,
 * success and failure counts, two remarks, start and end times, and an in-memory result object.
 * Its own setters return void, while the inherited ones return AsyncTaskVO. As a result, a chain
 * started with an inherited setter cannot continue with a job setter without a cast.
 */
package org.zj2.lite.sdk.asynctask.vo;

import java.time.LocalDateTime;

/**
 * 异步任务执行的结果
 **/
public class AsyncTaskResult extends AsyncTaskVO {

	/**
	 * Kept fixed so serialized results stay readable. It is separate from the parent's
	 * serialVersionUID, and Java checks each class's value on deserialization.
	 */
	private static final long serialVersionUID = 2112986208216113366L;

	/**
	 * 是否单作业的任务
	 **/
	private Integer singleJobFlag;
	/**
	 * 作业-总处理数
	 **/
	private Integer jobTotalProcess;
	/**
	 * 作业-当前处理数
	 **/
	private Integer jobCurrentProcess;
	/**
	 * 作业-当前处理成功的数量
	 **/
	private Integer jobSuccessCount;
	/**
	 * Sits alongside jobSuccessCount as a nullable Integer, like the other counters, so it stays
	 * null until set rather than starting at 0.
	 */
	private Integer jobFailureCount;
	/**
	 * 作业-处理的标识
	 **/
	private String jobProcessRemark;
	/**
	 * 作业-当前执行的结果备注
	 **/
	private String jobResultRemark;
	/**
	 * 作业一开始执行的时间
	 **/
	private LocalDateTime jobStartTime;
	/**
	 * 作业执行完后，记录结束时间
	 **/
	private LocalDateTime jobEndTime;
	/**
	 * 作业执行结果（不参与序列化）
	 **/
	private transient Object jobResult;

	public Integer getSingleJobFlag() {
		return this.singleJobFlag;
	}

	public Integer getJobTotalProcess() {
		return this.jobTotalProcess;
	}

	public Integer getJobCurrentProcess() {
		return this.jobCurrentProcess;
	}

	public Integer getJobSuccessCount() {
		return this.jobSuccessCount;
	}

	public Integer getJobFailureCount() {
		return this.jobFailureCount;
	}

	public String getJobProcessRemark() {
		return this.jobProcessRemark;
	}

	public String getJobResultRemark() {
		return this.jobResultRemark;
	}

	public LocalDateTime getJobStartTime() {
		return this.jobStartTime;
	}

	public LocalDateTime getJobEndTime() {
		return this.jobEndTime;
	}

	/**
	 * jobResult is transient, so after Java serialization and deserialization this returns null
	 * even if it was set before.
	 */
	public Object getJobResult() {
		return this.jobResult;
	}

	public void setSingleJobFlag(final Integer singleJobFlag) {
		this.singleJobFlag = singleJobFlag;
	}

	public void setJobTotalProcess(final Integer jobTotalProcess) {
		this.jobTotalProcess = jobTotalProcess;
	}

	public void setJobCurrentProcess(final Integer jobCurrentProcess) {
		this.jobCurrentProcess = jobCurrentProcess;
	}

	public void setJobSuccessCount(final Integer jobSuccessCount) {
		this.jobSuccessCount = jobSuccessCount;
	}

	public void setJobFailureCount(final Integer jobFailureCount) {
		this.jobFailureCount = jobFailureCount;
	}

	public void setJobProcessRemark(final String jobProcessRemark) {
		this.jobProcessRemark = jobProcessRemark;
	}

	public void setJobResultRemark(final String jobResultRemark) {
		this.jobResultRemark = jobResultRemark;
	}

	public void setJobStartTime(final LocalDateTime jobStartTime) {
		this.jobStartTime = jobStartTime;
	}

	public void setJobEndTime(final LocalDateTime jobEndTime) {
		this.jobEndTime = jobEndTime;
	}

	public void setJobResult(final Object jobResult) {
		this.jobResult = jobResult;
	}

}
