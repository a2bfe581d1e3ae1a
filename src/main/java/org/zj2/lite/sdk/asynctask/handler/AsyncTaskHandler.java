/*
 * Base type for task handlers, with a helper that reads the domain code from the handler class's
 * AsyncTaskReference annotation.
 */
package org.zj2.lite.sdk.asynctask.handler;

import org.zj2.lite.sdk.asynctask.AsyncTaskReference;

/**
 * 异步任务接口
 */
public interface AsyncTaskHandler {

	/**
	 * 获取异步任务配置的领域编码
	 *
	 * @param handlerType 异步任务处理类
	 * @return 领域编码,未配置时返回 null
	 */
	public static String getTaskDomainCode(Class<?> handlerType) {
		AsyncTaskReference ref = handlerType.getAnnotation(AsyncTaskReference.class);
		if (ref == null) {
			return null;
		}
		String[] domains = ref.domain();
		// Only the first listed domain is used; a null or empty array gives null.
		return (domains == null || domains.length == 0) ? null : domains[0];
	}
}
