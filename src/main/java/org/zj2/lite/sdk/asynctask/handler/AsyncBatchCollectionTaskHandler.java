package org.zj2.lite.sdk.asynctask.handler;

import java.util.Collection;

import org.zj2.lite.sdk.asynctask.vo.AsyncTaskJobItemData;

/**
 * 异步任务批量接口（集合）
 */
public interface AsyncBatchCollectionTaskHandler<T, D> extends AsyncTaskCollection<T, D>, AsyncBatchTaskHandler<T, D> {

	/**
	 * 获取任务内容集合
	 *
	 * @param content       任务内容
	 * @return
	 */
	Collection<AsyncTaskJobItemData<D>> getItems(AsyncTaskContext<T> context, T content);

	/**
	 * 处理单个元素
	 *
	 * @param context 上下文
	 * @param item    元素
	 * @throws Throwable
	 */
	void handle(AsyncTaskBatchContext<T, D> context, D item) throws Throwable;
}
