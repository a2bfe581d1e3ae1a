/*
 * Null-tolerant collection helpers: each method treats a null collection, list or map as empty
 * instead of throwing.
 */
package org.zj2.lite.common.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * 集合工具, null 集合按空集合处理
 */
public class CollUtil {

    /**
     * 逐个转换, ignoreNull 为 true 时丢弃转换结果为 null 的元素
     */
    public static <T, R> List<R> toList(Collection<T> coll, Function<? super T, ? extends R> func, boolean ignoreNull) {
        // Returns a fresh mutable list, not a shared empty one, so callers may add to it.
        if (coll == null || coll.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<R> list = new ArrayList<>(coll.size());
        for (T e : coll) {
            R r = func.apply(e);
            // With ignoreNull false every mapped value is kept, nulls included, so the output size
            // equals the input size.
            if (r != null || !ignoreNull) {
                list.add(r);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(List<? extends T> list, Class<T> type) {
        // The array is created with the element class so its runtime type is T[]; a null list
        // gives a zero-length array.
        T[] array = (T[]) Array.newInstance(type, list == null ? 0 : list.size());
        return list == null ? array : list.toArray(array);
    }

    public static <T> List<T> def(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> void foreach(Collection<T> coll, Consumer<? super T> consumer) {
        if (coll != null) {
            coll.forEach(consumer);
        }
    }
}
