/*
 * Builds ServiceError instances for business-rule failures without throwing them.
 */
package org.zj2.lite.util;

import org.zj2.lite.common.entity.result.ServiceError;

/**
 * 错误工具
 */
public class ErrUtil {

    /**
     * 创建业务错误, 由调用方抛出
     */
    public static ServiceError failure(String message) {
        return new ServiceError(message);
    }
}
