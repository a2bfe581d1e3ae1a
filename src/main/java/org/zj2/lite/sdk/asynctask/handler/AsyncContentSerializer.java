/*
 * Serialization contract for task content. Its static default returns null for null and text
 * unchanged. Any other object becomes fastjson JSON, with dates formatted as yyyy-MM-dd HH:mm:ss.
 */
package org.zj2.lite.sdk.asynctask.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * 任务内容序列化类
 */
public interface AsyncContentSerializer {

	/**
	 * 默认序列化
	 *
	 * @param obj
	 * @return
	 */
	public static String defaultSerialize(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof CharSequence) {
			return obj.toString();
		}
		// With circular-reference detection off, a repeated object is written out in full each
		// time instead of as a reference.
		return JSON.toJSONStringWithDateFormat(obj, "yyyy-MM-dd HH:mm:ss", SerializerFeature.DisableCircularReferenceDetect);
	}

	/**
	 * 序列化
	 *
	 * @param obj 内容对象
	 * @return
	 */
	String serialize(Object obj);
}
