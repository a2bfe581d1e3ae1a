/*
 * Checks how lock keys order tasks, using ScriptHandler scripts as the workload. Each test builds
 * its key from a random UUID, so keys and the gate latches named after them never clash between
 * tests in the one shared context. A "wait:KEY" script keeps its task running, and so keeps the
 * key held, until the test opens the gate. Outcomes are read back through awaitResult and through
 * what ScriptHandler recorded under each task id.
 */
package org.zj2.lite.sdk.asynctask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.ScriptHandler;
import org.zj2.lite.service.constant.HandleStatusEnum;

/**
 * Lock keys: only-if-absent, one at a time, and cancel and retry of a task queued behind another.
 */
class AsyncTaskLockTest extends AsyncTaskTestSupport {
    @Autowired
    private ScriptHandler scriptHandler;

    /**
     * Builds an unsubmitted request for the test-script domain with the given lock key and script
     * text as content.
     */
    private static AsyncTasks.TaskRequest script(String lockKey, String script) {
        return AsyncTasks.task("test-script").taskLockKey(lockKey).taskContent(script);
    }

    /**
     * Waits up to 30 s for ScriptHandler to record the task's content, which it does as the first
     * step of handle, so this returns once the run has begun.
     */
    private void awaitStarted(String taskId) {
        await(() -> scriptHandler.contents.containsKey(taskId), 30000L);
    }

    @Test
    void addIfAbsentAddsNothingWhileTaskWithKeyIsWaitingOrRunning() {
        // A latch stays open once counted down, so a reused gate name would not block; a fresh key
        // per run avoids that.
        String key = "absent-" + UUID.randomUUID();
        String first = script(key, "wait:" + key).addTaskIfAbsent();
        assertNotNull(first);
        // The first task may not have started yet, and the test expects a second add-if-absent
        // with the same key to return null.
        assertNull(script(key, "second").addTaskIfAbsent());
        awaitStarted(first);
        assertTrue(AsyncTasks.existValidTask(key));
        assertNull(script(key, "second").addTaskIfAbsent());

        // Opening the gate lets the first run finish, which releases the key for the add below.
        ScriptHandler.gate(key).countDown();
        awaitResult(first);
        assertFalse(AsyncTasks.existValidTask(key));
        String again = script(key, "again").addTaskIfAbsent();
        assertNotNull(again);
        assertEquals(HandleStatusEnum.OK.getCode(), awaitResult(again).getTaskStatus());
    }

    @Test
    void tasksSharingKeyRunOneAtATime() {
        String key = "serial-" + UUID.randomUUID();
        // Both runs sleep 1500 ms, so if the key let them run at once their intervals would
        // overlap.
        String a = script(key, "sleep:1500").addTask();
        String b = script(key, "sleep:1500").addTask();
        awaitResult(a);
        awaitResult(b);

        // Each array is the [start, end] pair in milliseconds that ScriptHandler writes in its
        // finally block.
        long[] ta = scriptHandler.times.get(a);
        long[] tb = scriptHandler.times.get(b);
        // Passes only for disjoint intervals: a = [0, 1500] and b = [1500, 3000] pass because
        // ta[1] <= tb[0].
        assertTrue(ta[1] <= tb[0] || tb[1] <= ta[0], "the two runs overlap");
    }

    @Test
    void waitingTaskCancelsAndNeverRunsButCannotBeRetried() {
        String key = "cancel-" + UUID.randomUUID();
        String running = script(key, "wait:" + key).addTask();
        awaitStarted(running);
        String waiting = script(key, "never").addTask();

        AsyncTask task = AsyncTasks.getTask(waiting);
        // A task still queued behind the lock holder is expected to refuse retry but accept
        // cancel.
        assertFalse(task.retry());
        assertTrue(task.cancel());
        assertEquals(HandleStatusEnum.CANCELED, AsyncTasks.getTask(waiting).getStatus());

        ScriptHandler.gate(key).countDown();
        awaitResult(running);
        // the key is free again: a later task with it runs, the cancelled one does not
        awaitResult(script(key, "later").addTask());
        // The cancelled task's content never reached the handler, even after the key was freed and
        // a later task ran.
        assertFalse(scriptHandler.contents.containsKey(waiting));
        assertEquals(HandleStatusEnum.CANCELED, AsyncTasks.getTask(waiting).getStatus());
    }

    @Test
    void finishedTaskRetriesWithNewOutcomeButCannotBeCancelled() throws InterruptedException {
        // "fail-once" throws a ServiceError on its first run, so the first outcome is FAILURE.
        String taskId = AsyncTasks.task("test-script").taskContent("fail-once").addTask();
        assertEquals(HandleStatusEnum.FAILURE.getCode(), awaitResult(taskId).getTaskStatus());
        // the monitor drops the finished run from its queue on its next one-second pass; until
        // then the retried task is not queued again
        Thread.sleep(1500L);

        // On the retry the handler sees its second recorded run, does not throw, and the task ends
        // OK.
        assertTrue(AsyncTasks.getTask(taskId).retry());
        assertEquals(HandleStatusEnum.OK.getCode(), awaitResult(taskId).getTaskStatus());
        // Both runs append to the same per-task queue, which therefore holds two entries.
        assertEquals(2, scriptHandler.contents.get(taskId).size());
        assertFalse(AsyncTasks.getTask(taskId).cancel());
    }
}
