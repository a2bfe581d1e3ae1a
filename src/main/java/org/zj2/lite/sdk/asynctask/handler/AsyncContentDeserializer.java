package org.zj2.lite.sdk.asynctask.handler;

/**
 * 任务内容反序列化
 */
public interface AsyncContentDeserializer<T> {

	/**
	 * 反序列化
	 *
	 * @param content 任务内容JSON
	 * @return
	 */
	T deserialize(String content);
}
