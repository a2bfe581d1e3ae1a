/*
 * Processing states with integer codes 0 to 5; eq and get compare by code so a stored Integer can
 * be matched without converting it first.
 */
package org.zj2.lite.service.constant;

import org.zj2.lite.common.CodeEnum;

/**
 * 处理状态
 */
public enum HandleStatusEnum implements CodeEnum<Integer> {
    //待处理
    WAIT_HANDLE(0),
    //处理中
    HANDLING(1),
    //处理成功
    OK(2),
    //处理失败(业务错误)
    FAILURE(3),
    //处理异常
    ERROR(4),
    //已取消
    CANCELED(5);

    private final Integer code;

    HandleStatusEnum(Integer code) {
        this.code = code;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    public boolean eq(Integer code) {
        // Calling equals on this enum's own code makes a null argument give false instead of
        // throwing.
        return this.code.equals(code);
    }

    /**
     * 未知编码(如 -1)返回 null
     */
    public static HandleStatusEnum get(Integer code) {
        for (HandleStatusEnum e : values()) {
            if (e.eq(code)) {
                return e;
            }
        }
        return null;
    }
}
