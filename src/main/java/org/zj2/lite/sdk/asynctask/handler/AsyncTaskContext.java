package org.zj2.lite.sdk.asynctask.handler;

import java.time.LocalDateTime;

import org.zj2.lite.sdk.asynctask.vo.AsyncTaskVO;
import org.zj2.lite.service.constant.HandleStatusEnum;

/**
 * 异步任务处理上下文
 */
public interface AsyncTaskContext<T> {

	/**
	 * 获取任务id
	 *
	 * @return
	 */
	String getTaskId();

	/**
	 * 获取任务作业id
	 *
	 * @return
	 */
	String getTaskJobId();

	/**
	 * 获取任务领域编码
	 *
	 * @return
	 */
	String getTaskDomainCode();

	/**
	 * 获取任务信息
	 *
	 * @return
	 */
	AsyncTaskVO getTaskInfo();

	/**
	 * 获取属性
	 *
	 * @return
	 */
	<E> E getAttr(String key);

	/**
	 * 设置属性
	 *
	 * @param key
	 * @param value
	 */
	void setAttr(String key, Object value);

	/**
	 * 获取任务内容
	 *
	 * @return
	 */
	T getTaskContent();

	/**
	 * 获取任务作业开始时间
	 *
	 * @return
	 */
	LocalDateTime getJobStartTime();

	/**
	 * 获取总进度
	 *
	 * @return
	 */
	int getTotalProcess();

	/**
	 * 获取当前进度
	 *
	 * @return
	 */
	int getCurrentProcess();

	/**
	 * 获取成功数
	 *
	 * @return
	 */
	int getSuccessCount();

	/**
	 * 获取失败数
	 *
	 * @return
	 */
	int getFailureCount();

	/**
	 * 清空结果
	 */
	void clearResult();

	/**
	 * 设置处理结果
	 *
	 * @param result
	 */
	void setHandleResult(Object result);

	/**
	 * 设置处理状态
	 *
	 * @param status
	 */
	void setHandleStatus(HandleStatusEnum status);

	/**
	 * 设置处理备注
	 *
	 * @param remark
	 */
	void setHandleRemark(String remark);

}
