package org.zj2.lite.common;

/**
 * 是否支持某个对象(如领域编码)
 *
 * @param <T> 被判断的对象类型
 */
public interface Supportable<T> {

    boolean supports(T t);
}
