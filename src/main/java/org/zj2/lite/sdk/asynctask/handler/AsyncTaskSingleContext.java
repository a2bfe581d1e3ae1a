package org.zj2.lite.sdk.asynctask.handler;

/**
 * 异步任务处理上下文(单体)
 */
public interface AsyncTaskSingleContext<T> extends AsyncTaskContext<T> {

	/**
	 * 设置总进度
	 *
	 * @param totalProcess 总进度
	 */
	void setTotalProcess(int totalProcess);

	/**
	 * 设置执行进度
	 *
	 * @param processRemark 进度信息
	 */
	void updateProcess(String processRemark);

	/**
	 * 设置执行进度,成功数 +1
	 *
	 * @param currentProcess 当前进度
	 */
	default void updateProcess(int currentProcess) {
		// Delegates with an empty message rather than null; overriding the two-argument form
		// changes this one too.
		updateProcess(currentProcess, "");
	}

	/**
	 * 设置执行进度,成功数 +1
	 *
	 * @param currentProcess 当前进度
	 * @param processRemark  进度信息
	 */
	void updateProcess(int currentProcess, String processRemark);

	/**
	 * 设置执行进度
	 *
	 * @param currentProcess 当前进度
	 * @param successCount   成功条数
	 * @param failureCount   失败条数
	 */
	default void updateProcess(int currentProcess, int successCount, int failureCount) {
		// Empty message, not null; overriding the four-argument form also changes this overload.
		updateProcess(currentProcess, successCount, failureCount, "");
	}

	/**
	 * 设置执行进度
	 *
	 * @param currentProcess 当前进度
	 * @param successCount   成功条数
	 * @param failureCount   失败条数
	 * @param processRemark  进度信息
	 */
	void updateProcess(int currentProcess, int successCount, int failureCount, String processRemark);

}
