package org.zj2.lite.sdk.asynctask.handler;

/**
 * 异步任务批量接口
 */
public interface AsyncBatchTaskHandler<T, D> extends AsyncTaskHandler {

	/**
	 * 处理单个元素
	 *
	 * @param context 上下文
	 * @param item    元素
	 * @throws Throwable
	 */
	void handle(AsyncTaskBatchContext<T, D> context, D item) throws Throwable;
}
