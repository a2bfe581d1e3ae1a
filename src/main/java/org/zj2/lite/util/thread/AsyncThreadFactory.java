/*
 * Creates daemon threads named prefix-N, such as ASYNC-1, so pool threads never keep the JVM from
 * exiting.
 */
package org.zj2.lite.util.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步线程工厂: 守护线程, 名称为前缀加流水号
 */
public class AsyncThreadFactory implements ThreadFactory {
    /**
     * Static counter shared by every factory, so numbers are unique across prefixes rather than
     * restarting at 1 for each.
     */
    private static final AtomicInteger THREAD_NUMBER = new AtomicInteger();
    private final String prefix;

    public AsyncThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    public static String nextThreadName(String prefix) {
        return prefix + "-" + THREAD_NUMBER.incrementAndGet();
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, nextThreadName(prefix));
        thread.setDaemon(true);
        return thread;
    }
}
