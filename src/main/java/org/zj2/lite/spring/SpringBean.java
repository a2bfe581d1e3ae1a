package org.zj2.lite.spring;

/**
 * 延迟引用一个 Spring bean, 每次 get 时重新查找
 *
 * @param <T> bean 类型
 */
public class SpringBean<T> {
    private final Class<T> type;

    private SpringBean(Class<T> type) {
        this.type = type;
    }

    public static <T> SpringBean<T> of(Class<T> type) {
        return new SpringBean<>(type);
    }

    /**
     * 容器中没有该 bean 时返回 null
     */
    public T get() {
        return SpringUtil.getBean(type);
    }
}
