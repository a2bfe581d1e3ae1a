/*
 * Carries the input for creating an async task. It holds a domain code, an optional lock key, a
 * type and a name, plus the business order and the main order, each given as type, id and number,
 * the content to run and an expiry value. Every setter returns this for chaining, and no field is
 * checked or defaulted here. Unlike the other classes in this package, it does not implement
 * Serializable.
 */
package org.zj2.lite.sdk.asynctask.vo;

/**
 * 异步任务请求的表单（生成异步任务时，请求内容）
 **/
public class AsyncTaskReq {

	/**
	 * 任务-领域编码
	 **/
	private String taskDomainCode;

	//任务锁key（如果要加锁，需要给一个标识）
	private String taskLockKey;

	//任务类型
	private String taskType;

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
	 * 任务执行内容
	 **/
	private Object taskContent;

	/**
	 * 到期时间
	 **/
	private long expireIn;

	public String getTaskDomainCode() {
		return this.taskDomainCode;
	}

	public String getTaskLockKey() {
		return this.taskLockKey;
	}

	public String getTaskType() {
		return this.taskType;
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
	 * Typed as Object, so any value can be passed in, while AsyncTaskJobVO keeps job content as a
	 * String, so the two are not directly assignable.
	 */
	public Object getTaskContent() {
		return this.taskContent;
	}

	/**
	 * The field is a primitive long, so a request built without setExpireIn reads as 0 and cannot
	 * be told apart from an explicit 0.
	 */
	public long getExpireIn() {
		return this.expireIn;
	}

	public AsyncTaskReq setTaskDomainCode(final String taskDomainCode) {
		this.taskDomainCode = taskDomainCode;
		return this;
	}

	public AsyncTaskReq setTaskLockKey(final String taskLockKey) {
		this.taskLockKey = taskLockKey;
		return this;
	}

	public AsyncTaskReq setTaskType(final String taskType) {
		this.taskType = taskType;
		return this;
	}

	public AsyncTaskReq setTaskName(final String taskName) {
		this.taskName = taskName;
		return this;
	}

	public AsyncTaskReq setBizOrderType(final Integer bizOrderType) {
		this.bizOrderType = bizOrderType;
		return this;
	}

	public AsyncTaskReq setBizOrderId(final String bizOrderId) {
		this.bizOrderId = bizOrderId;
		return this;
	}

	public AsyncTaskReq setBizOrderNo(final String bizOrderNo) {
		this.bizOrderNo = bizOrderNo;
		return this;
	}

	public AsyncTaskReq setMainOrderType(final Integer mainOrderType) {
		this.mainOrderType = mainOrderType;
		return this;
	}

	public AsyncTaskReq setMainOrderId(final String mainOrderId) {
		this.mainOrderId = mainOrderId;
		return this;
	}

	public AsyncTaskReq setMainOrderNo(final String mainOrderNo) {
		this.mainOrderNo = mainOrderNo;
		return this;
	}

	/**
	 * Stores the reference as given, so a mutable content object changed later by the caller is
	 * seen through this request too.
	 */
	public AsyncTaskReq setTaskContent(final Object taskContent) {
		this.taskContent = taskContent;
		return this;
	}

	/**
	 * Takes a primitive long, so passing a null Long here unboxes it and throws a
	 * NullPointerException.
	 */
	public AsyncTaskReq setExpireIn(final long expireIn) {
		this.expireIn = expireIn;
		return this;
	}


}
