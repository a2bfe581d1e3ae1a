package org.zj2.lite.common;

/**
 * 带编码的枚举
 *
 * @param <T> 编码类型
 */
public interface CodeEnum<T> {

    /**
     * 获取编码
     */
    T getCode();
}
