/*
 * Describes one async task. It holds its id, domain code, lock key and name, the business and main
 * orders it belongs to, heartbeat and version values, a status, an expiry time and the creating
 * user. Every setter returns this, so tasks are built by chaining, and AsyncTaskResult subclasses
 * it to add job progress. No setter validates a value or derives one field from another.
 */
package org.zj2.lite.sdk.asynctask.vo;

import java.io.Serializable;

public class AsyncTaskVO implements Serializable {

	/**
	 * Kept fixed so serialized tasks and subclass instances stay readable. Changing it breaks
	 * deserialization of data written by the current class.
	 */
	private static final long serialVersionUID = 505226257213742885L;

	/**
	 * 业务任务id
	 **/
	private String asyncTaskId;

	/**
	 * 业务领域编码
	 **/
	private String taskDomainCode;
	/**
	 * 任务锁key
	 **/
	private String taskLockKey;
	/**
	 * 任务名称
	 **/
	private String taskName;
	/**
	 * 业务单类型
	 **/
	private Integer bizOrderType;
	/**
	 * 业务单id
	 **/
	private String bizOrderId;
	/**
	 * 业务单编号
	 **/
	private String bizOrderNo;
	/**
	 * 主单类型
	 **/
	private Integer mainOrderType;
	/**
	 * 主单id
	 **/
	private String mainOrderId;
	/**
	 * 主单编号
	 **/
	private String mainOrderNo;
	/**
	 * 任务EXE心跳的时间
	 **/
	private Long taskHeartbeat;
	/**
	 * 任务EXE版本号
	 **/
	private Long taskVersion;
	/**
	 * 任务状态
	 **/
	private Integer taskStatus;
	/**
	 * 任务失效时间
	 **/
	private long taskExpireTime;
	/**
	 * 创建人
	 **/
	private String createUser;
	/**
	 * 创建人名称
	 **/
	private String createUserName;

	public String getAsyncTaskId() {
		return this.asyncTaskId;
	}

	public String getTaskDomainCode() {
		return this.taskDomainCode;
	}

	public String getTaskLockKey() {
		return this.taskLockKey;
	}

	public String getTaskName() {
		return this.taskName;
	}

	public Integer getBizOrderType() {
		return this.bizOrderType;
	}

	public String getBizOrderId() {
		return this.bizOrderId;
	}

	public String getBizOrderNo() {
		return this.bizOrderNo;
	}

	public Integer getMainOrderType() {
		return this.mainOrderType;
	}

	public String getMainOrderId() {
		return this.mainOrderId;
	}

	public String getMainOrderNo() {
		return this.mainOrderNo;
	}

	/**
	 * A boxed Long, so a heartbeat that was never recorded reads as null. Unboxing it into a long
	 * in that case throws a NullPointerException.
	 */
	public Long getTaskHeartbeat() {
		return this.taskHeartbeat;
	}

	/**
	 * Also a boxed Long that may be null. AsyncTaskResetReq holds currentVersion and nextVersion
	 * as plain longs, so unboxing a null from here into them throws.
	 */
	public Long getTaskVersion() {
		return this.taskVersion;
	}

	public Integer getTaskStatus() {
		return this.taskStatus;
	}

	/**
	 * Unlike the heartbeat and version, this is a primitive long, so an unset expiry time reads as
	 * 0 rather than null.
	 */
	public long getTaskExpireTime() {
		return this.taskExpireTime;
	}

	public String getCreateUser() {
		return this.createUser;
	}

	public String getCreateUserName() {
		return this.createUserName;
	}

	/**
	 * Returns AsyncTaskVO, so when called on an AsyncTaskResult the chain continues with the
	 * parent type.
	 */
	public AsyncTaskVO setAsyncTaskId(final String asyncTaskId) {
		this.asyncTaskId = asyncTaskId;
		return this;
	}

	public AsyncTaskVO setTaskDomainCode(final String taskDomainCode) {
		this.taskDomainCode = taskDomainCode;
		return this;
	}

	public AsyncTaskVO setTaskLockKey(final String taskLockKey) {
		this.taskLockKey = taskLockKey;
		return this;
	}

	public AsyncTaskVO setTaskName(final String taskName) {
		this.taskName = taskName;
		return this;
	}

	public AsyncTaskVO setBizOrderType(final Integer bizOrderType) {
		this.bizOrderType = bizOrderType;
		return this;
	}

	public AsyncTaskVO setBizOrderId(final String bizOrderId) {
		this.bizOrderId = bizOrderId;
		return this;
	}

	public AsyncTaskVO setBizOrderNo(final String bizOrderNo) {
		this.bizOrderNo = bizOrderNo;
		return this;
	}

	public AsyncTaskVO setMainOrderType(final Integer mainOrderType) {
		this.mainOrderType = mainOrderType;
		return this;
	}

	public AsyncTaskVO setMainOrderId(final String mainOrderId) {
		this.mainOrderId = mainOrderId;
		return this;
	}

	public AsyncTaskVO setMainOrderNo(final String mainOrderNo) {
		this.mainOrderNo = mainOrderNo;
		return this;
	}

	public AsyncTaskVO setTaskHeartbeat(final Long taskHeartbeat) {
		this.taskHeartbeat = taskHeartbeat;
		return this;
	}

	public AsyncTaskVO setTaskVersion(final Long taskVersion) {
		this.taskVersion = taskVersion;
		return this;
	}

	public AsyncTaskVO setTaskStatus(final Integer taskStatus) {
		this.taskStatus = taskStatus;
		return this;
	}

	/**
	 * Takes a primitive long, so passing a null Long unboxes it and throws a NullPointerException.
	 */
	public AsyncTaskVO setTaskExpireTime(final long taskExpireTime) {
		this.taskExpireTime = taskExpireTime;
		return this;
	}

	public AsyncTaskVO setCreateUser(final String createUser) {
		this.createUser = createUser;
		return this;
	}

	public AsyncTaskVO setCreateUserName(final String createUserName) {
		this.createUserName = createUserName;
		return this;
	}


}
