package org.zj2.lite.sdk.asynctask.handler;

import java.util.Collection;

import org.zj2.lite.sdk.asynctask.vo.AsyncTaskJobItemData;

/**
 * 异步批量捆绑任务接口(集合分页)
 */
public interface AsyncBatchBundleTaskHandler<T, D> extends AsyncTaskBundle<T, D>, AsyncBatchTaskHandler<T, D> {

	/**
	 * 每页查询数,默认1千,通过重写改变此行为
	 *
	 * @return
	 */
	default int getPageSize() {
		// Delegates to AsyncTaskBundle, so the page size stays 1000 unless an implementing class
		// overrides this method.
		return AsyncTaskBundle.super.getPageSize();
	}

	/**
	 * 统计总数,用于统计进度
	 *
	 * @param content       任务内容
	 * @return
	 */
	Long getTotalItemCount(AsyncTaskContext<T> context, T content);

	/**
	 * 获取任务内容集合
	 *
	 * @param content       任务内容
	 * @param pageIndex     待查询页索引(从0开始)
	 * @param pageSize      查询页大小
	 * @return
	 */
	Collection<AsyncTaskJobItemData<D>> queryItems(AsyncTaskContext<T> context, T content, int pageIndex, int pageSize);

	/**
	 * 处理单个元素
	 *
	 * @param context 上下文
	 * @param item    元素
	 * @throws Throwable
	 */
	void handle(AsyncTaskBatchContext<T, D> context, D item) throws Throwable;
}
