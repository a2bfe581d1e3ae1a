package org.zj2.lite.sdk.asynctask.handler;

import java.util.Collection;

import org.zj2.lite.sdk.asynctask.vo.AsyncTaskJobItemData;

/**
 * 异步任务捆绑接口(集合)
 */
public interface AsyncTaskBundle<T, D> {

	/**
	 * 每页查询数,默认1千,通过重写改变此行为
	 *
	 * @return
	 */
	default int getPageSize() {
		// With this default, 2500 items span page indexes 0 to 2, the last holding 500.
		return 1000;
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
}
