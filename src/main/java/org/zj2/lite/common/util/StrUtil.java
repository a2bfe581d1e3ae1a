/*
 * Joins any number of strings in order, skipping nulls; for example concat("a", null, "b") yields
 * "ab".
 */
package org.zj2.lite.common.util;

/**
 * 字符串工具
 */
public class StrUtil {

    /**
     * 拼接字符串, null 视为空串
     */
    public static String concat(String... strs) {
        StringBuilder sb = new StringBuilder();
        for (String s : strs) {
            if (s != null) {
                sb.append(s);
            }
        }
        return sb.toString();
    }
}
