/*
 * Bundles the values for a reset request on one task: the task id, a server name, a heartbeat, the
 * current and next version numbers and the user making the change. Each value is set through a
 * setter that returns this.
 */
package org.zj2.lite.sdk.asynctask.vo;

import java.io.Serializable;

public class AsyncTaskResetReq implements Serializable {

	private static final long serialVersionUID = 1736756629119253034L;

	private String taskId;
	private String taskServer;
	/**
	 * A primitive long like both version fields, so any of them left unset reads as 0 rather than
	 * null.
	 */
	private long heartbeat;
	private long nextVersion;
	private String updateUser;
	private String updateUserName;

	/**
	 * Kept apart from nextVersion, and both are plain longs. Nothing in this class requires
	 * nextVersion to differ from or exceed it.
	 */
	private long currentVersion;

	public String getTaskId() {
		return this.taskId;
	}

	public String getTaskServer() {
		return this.taskServer;
	}

	public long getHeartbeat() {
		return this.heartbeat;
	}

	public long getNextVersion() {
		return this.nextVersion;
	}

	public String getUpdateUser() {
		return this.updateUser;
	}

	public String getUpdateUserName() {
		return this.updateUserName;
	}

	public long getCurrentVersion() {
		return this.currentVersion;
	}

	public AsyncTaskResetReq setTaskId(final String taskId) {
		this.taskId = taskId;
		return this;
	}

	public AsyncTaskResetReq setTaskServer(final String taskServer) {
		this.taskServer = taskServer;
		return this;
	}

	public AsyncTaskResetReq setHeartbeat(final long heartbeat) {
		this.heartbeat = heartbeat;
		return this;
	}

	public AsyncTaskResetReq setNextVersion(final long nextVersion) {
		this.nextVersion = nextVersion;
		return this;
	}

	public AsyncTaskResetReq setUpdateUser(final String updateUser) {
		this.updateUser = updateUser;
		return this;
	}

	public AsyncTaskResetReq setUpdateUserName(final String updateUserName) {
		this.updateUserName = updateUserName;
		return this;
	}

	public AsyncTaskResetReq setCurrentVersion(final long currentVersion) {
		this.currentVersion = currentVersion;
		return this;
	}


}
