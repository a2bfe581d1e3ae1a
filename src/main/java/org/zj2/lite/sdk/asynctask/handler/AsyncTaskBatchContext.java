package org.zj2.lite.sdk.asynctask.handler;

import java.time.LocalDateTime;

import org.zj2.lite.sdk.asynctask.vo.AsyncTaskJobItemData;

/**
 * 异步批量任务处理上下文
 */
public interface AsyncTaskBatchContext<T, D> extends AsyncTaskContext<T> {

	/**
	 * 获取任务作业项id
	 *
	 * @return
	 */
	String getTaskJobItemId();

	/**
	 * 获取任务作业项开始时间
	 *
	 * @return
	 */
	LocalDateTime getJobItemStartTime();

	/**
	 * 获取总项数
	 *
	 * @return
	 */
	int getTotalItemCount();

	/**
	 * 获取作业项序号(从0开始)
	 *
	 * @return
	 */
	int getJobItemIdx();

	/**
	 * 获取作业项数据
	 *
	 * @return
	 */
	AsyncTaskJobItemData<D> getJobItemData();

}
