/*
 * Returns a Redisson lock for a name, resolving the RedissonClient bean from Spring on every call.
 */
package org.zj2.lite.service.util;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.zj2.lite.spring.SpringBean;

/**
 * 分布式锁(Redisson)
 */
public class LockUtil {
    private static final SpringBean<RedissonClient> REDISSON = SpringBean.of(RedissonClient.class);

    public static RLock getRLock(String name) {
        return REDISSON.get().getLock(name);
    }
}
