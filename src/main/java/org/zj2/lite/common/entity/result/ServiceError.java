/*
 * Unchecked exception for a business-rule rejection, holding only its message.
 */
package org.zj2.lite.common.entity.result;

/**
 * 业务错误: 由业务规则拒绝的操作, 不是程序异常
 */
public class ServiceError extends RuntimeException {
    private static final long serialVersionUID = 3418702764930418532L;

    public ServiceError(String message) {
        super(message);
    }
}
