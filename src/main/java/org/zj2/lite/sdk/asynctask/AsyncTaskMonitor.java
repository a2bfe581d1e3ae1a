/*
 * Runs one background thread that drives the task instances held in this JVM. Tasks enter through
 * addTask, which records them in an id map to stop duplicates and appends them to a queue, then
 * wakes the thread. Each loop pass starts queued tasks that are not yet running, sends heartbeats
 * on a fixed period, reloads from the store tasks whose heartbeat stopped, and then waits until
 * the next whole second or until woken. Queue and id map must change together, and failed,
 * completed, expired or silent tasks are dropped from both during each scan.
 */
package org.zj2.lite.sdk.asynctask;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zj2.lite.util.AsyncUtil;
import org.zj2.lite.util.thread.AsyncThreadFactory;

class AsyncTaskMonitor extends Thread {
    private static final Logger log = LoggerFactory.getLogger(AsyncTaskMonitor.class);
    private final AsyncTaskManager manager;
    /**
     * Scanned by the monitor thread and added to by any thread; its object monitor also serves as
     * the wait/notify signal.
     */
    private final ConcurrentLinkedQueue<AsyncTaskInstance> taskQueue;
    /**
     * Maps task id to the instance queued for it, so one id is queued at most once.
     */
    private final Map<String, AsyncTaskInstance> taskIds;
    private long lastHeartBeatTime;
    private long lastLoadTime;
    private long nextPeriodTime;
    /**
     * Volatile so that destroy on another thread stops the loop; the current pass finishes first.
     */
    private volatile boolean running;

    public AsyncTaskMonitor(AsyncTaskManager manager) {
        super(AsyncThreadFactory.nextThreadName("ASYNC_MONITOR"));
        this.manager = manager;
        this.taskQueue = new ConcurrentLinkedQueue<>();
        this.taskIds = new ConcurrentHashMap<>(1024);
    }

    public void addTask(AsyncTaskInstance task) {
        if (this.addTask0(task)) {
            this.notifyMonitor();
        }
    }

    private boolean addTask0(AsyncTaskInstance task) {
        // Tasks that are not ready to run are neither queued nor signalled.
        if (!task.readyForRun()) {
            return false;
        }
        TaskAddFunc taskAddFunc = new TaskAddFunc(task);
        for (int i = 0; i < 1000000; i++) {
            try {
                // computeIfAbsent returns the instance already mapped to this id; if that is
                // another instance, this one is rejected and not queued.
                if (taskIds.computeIfAbsent(task.getTaskId(), taskAddFunc) != task) {
                    return false;
                }
                taskQueue.add(task);
                return true;
            } catch (Throwable ignored) {
                // A throwing attempt is retried after a 1 ms park, up to 1,000,000 attempts, with
                // no park after the last one.
                if (i < 999999) {
                    LockSupport.parkNanos(1000000L);
                }
            }
        }
        return false;
    }

    private void removeTask0(Iterator<AsyncTaskInstance> it, AsyncTaskInstance task) {
        // The queue entry is removed through the scanning iterator first; the id map removal is
        // then repeated until it completes without throwing.
        it.remove();
        while (true) {
            try {
                taskIds.remove(task.getTaskId());
                break;
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public synchronized void start() {
        // Set before the thread starts so the run loop sees true on its first check.
        this.running = true;
        super.start();
    }

    public void destroy() {
        this.running = false;
    }

    @Override
    public void run() {
        AsyncUtil.randomStagger(5000);
        // The timestamps are taken after the stagger, so the first heartbeat and reload periods
        // count from that point.
        long currentTimeMillis = System.currentTimeMillis();
        this.nextPeriodTime = currentTimeMillis;
        this.lastHeartBeatTime = currentTimeMillis;
        this.lastLoadTime = currentTimeMillis;
        while (this.running) {
            // Rounds down to the whole second and adds one: at 12,345 ms the next period is
            // 13,000, so the pass then waits about 655 ms.
            this.nextPeriodTime = System.currentTimeMillis() / 1000 * 1000 + 1000;
            try {
                this.periodHandle();
            } catch (Throwable e) {
                // Any failure in a pass is logged and the loop continues, so one bad pass does not
                // end the thread.
                log.error("任务监控出现异常", e);
            }
        }
    }

    private void periodHandle() {
        this.assignTasks();
        if ((System.currentTimeMillis() - this.lastHeartBeatTime) >= AsyncTaskInstance.HEARTBEAT_PERIOD_TIME) {
            this.heartbeatTasks();
        }
        if ((System.currentTimeMillis() - this.lastLoadTime) >= AsyncTaskInstance.LOAD_NO_HEARTBEAT_TASK_PERIOD_TIME) {
            this.loadNoHeartbeatTasks();
        }
        // When the pass overran the period boundary the timeout is zero or negative and no wait
        // happens.
        this.waitForTasks(this.nextPeriodTime - System.currentTimeMillis());
    }

    private void assignTasks() {
        Iterator<AsyncTaskInstance> it = this.taskQueue.iterator();
        while (this.running && it.hasNext()) {
            AsyncTaskInstance task = it.next();
            if (this.isInvalidTask(task)) {
                this.removeTask0(it, task);
                continue;
            }
            // Only states below STATE_RUNNING are started. A task that fails to start is dropped.
            if (task.getState() < AsyncTaskInstance.STATE_RUNNING) {
                if (!task.startJob()) {
                    this.removeTask0(it, task);
                }
            }
        }
    }

    private void heartbeatTasks() {
        this.lastHeartBeatTime = System.currentTimeMillis();
        Iterator<AsyncTaskInstance> it = this.taskQueue.iterator();
        while (this.running && it.hasNext()) {
            AsyncTaskInstance task = it.next();
            if (this.isInvalidTask(task)) {
                this.removeTask0(it, task);
                continue;
            }
            if (!task.heartbeat()) {
                this.removeTask0(it, task);
            }
        }
    }

    private void loadNoHeartbeatTasks() {
        this.lastLoadTime = System.currentTimeMillis();
        List<AsyncTaskInstance> tasks = manager.loadNoHeartbeatTasks();
        for (AsyncTaskInstance task : tasks) {
            // A reloaded task is started directly only if its status reset succeeds and the queue
            // accepts it, so no wake-up signal is needed here.
            if (task.resetTaskStatus(false) && this.addTask0(task)) {
                task.startJob();
            }
        }
    }

    private boolean isInvalidTask(AsyncTaskInstance task) {
        int state = task.getState();
        // Failed and completed tasks are always dropped.
        if (state == AsyncTaskInstance.STATE_FAILURE || state == AsyncTaskInstance.STATE_COMPLETED) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        // Live tasks are also dropped once past their expiry time or when their last heartbeat is
        // older than HEARTBEAT_TIMEOUT.
        return task.getTaskExpireTime() < currentTime
            || task.getTaskHeartbeat() < (currentTime - AsyncTaskInstance.HEARTBEAT_TIMEOUT);
    }

    private void notifyMonitor() {
        synchronized (this.taskQueue) {
            this.taskQueue.notify();
        }
    }

    private void waitForTasks(long timeout) {
        if (timeout > 0L) {
            synchronized (this.taskQueue) {
                try {
                    // Either the one-second period runs out or notifyMonitor wakes the thread
                    // early; an interrupt is swallowed and the loop goes on.
                    this.taskQueue.wait(timeout);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Always returns the captured instance whatever the key, so that the identity check after
     * computeIfAbsent shows whether this task was the one inserted.
     */
    private static class TaskAddFunc implements Function<String, AsyncTaskInstance> {
        private final AsyncTaskInstance task;

        private TaskAddFunc(AsyncTaskInstance task) {
            this.task = task;
        }

        @Override
        public AsyncTaskInstance apply(String key) {
            return task;
        }
    }
}
