package org.zj2.lite.sdk.asynctask.handler;

/**
 * 异步任务接口
 */
public interface AsyncTaskSingleHandler<T> extends AsyncTaskHandler {

	/**
	 * 处理任务
	 *
	 * @param context 上下文
	 * @param content 任务内容(可能为null)
	 * @throws Throwable
	 */
	void handle(AsyncTaskSingleContext<T> context, T content) throws Throwable;

}
