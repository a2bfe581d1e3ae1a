package org.zj2.lite.sdk.asynctask.handler;

import org.zj2.lite.service.constant.HandleStatusEnum;

/**
 * 异步任务监听类
 */
public interface AsyncTaskListener {

	/**
	 * 任务开始
	 *
	 * @param context 任务处理上下文
	 */
	default void onStart(AsyncTaskContext<?> context) {
	}

	/**
	 * 任务执行
	 *
	 * @param context        任务处理上下文
	 * @param totalProcess   总进度
	 * @param currentProcess 当前进度
	 * @param successCount   成功数
	 * @param failureCount   失败数
	 */
	default void onProcess(AsyncTaskContext<?> context, int totalProcess, int currentProcess, int successCount, int failureCount) {
	}

	/**
	 * 任务完成
	 *
	 * @param context 任务处理上下文
	 */
	default void onCompleted(AsyncTaskContext<?> context, HandleStatusEnum status) {
	}

}
