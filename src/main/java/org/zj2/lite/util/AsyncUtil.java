/*
 * Runs work on a shared cached pool of daemon threads, with optional per-key serial execution.
 * execute appends to the key's queue inside ConcurrentHashMap.compute and starts a runner only
 * when it created that key's entry; the runner drains the queue, removing the map entry in the
 * same compute that finds it empty.
 */
package org.zj2.lite.util;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zj2.lite.util.thread.AsyncThreadFactory;

/**
 * 异步执行工具
 */
public class AsyncUtil {
    private static final Logger log = LoggerFactory.getLogger(AsyncUtil.class);
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new AsyncThreadFactory("ASYNC"));
    /**
     * 每个 key 一个待执行队列; 队列只在 compute 中读写, 队列为空时移除
     */
    private static final Map<String, SerialRunner> SERIAL_RUNNERS = new ConcurrentHashMap<>();

    /**
     * 共享线程池
     */
    public static Executor getExecutor() {
        return EXECUTOR;
    }

    /**
     * 后台执行; 同一个 key 的任务按提交顺序逐个执行, 一个任务抛出异常只记录日志, 不影响后面的任务
     */
    public static void execute(String key, Runnable runnable) {
        // Array holder, since the lambda cannot assign a local.
        boolean[] created = {false};
        SerialRunner runner = SERIAL_RUNNERS.compute(key, (k, r) -> {
            if (r == null) {
                r = new SerialRunner(k);
                created[0] = true;
            }
            r.runnables.add(runnable);
            return r;
        });
        // Only the call that created the entry submits a runner, so at most one runner per key is
        // active and tasks for a key never overlap.
        if (created[0]) {
            EXECUTOR.execute(runner);
        }
    }

    /**
     * 随机等待至多3秒, 错开多个实例的开始时间
     */
    public static void randomStagger() {
        randomStagger(3000L);
    }

    public static void randomStagger(long maxMillis) {
        try {
            // nextLong is exclusive of its bound, so adding 1 makes maxMillis reachable: 3000
            // gives a sleep of 0 to 3000 ms.
            Thread.sleep(ThreadLocalRandom.current().nextLong(maxMillis + 1));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private static class SerialRunner implements Runnable {
        private final String key;
        private final Queue<Runnable> runnables = new ArrayDeque<>();

        private SerialRunner(String key) {
            this.key = key;
        }

        @Override
        public void run() {
            Runnable runnable;
            while ((runnable = this.poll()) != null) {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    log.error("异步执行异常:" + key, e);
                }
            }
        }

        private Runnable poll() {
            Runnable[] next = {null};
            // Polling and removal happen in one compute: an execute racing with the final poll
            // either lands before it and is run, or finds no entry and starts a new runner.
            SERIAL_RUNNERS.compute(key, (k, r) -> {
                next[0] = runnables.poll();
                return next[0] == null ? null : r;
            });
            return next[0];
        }
    }
}
