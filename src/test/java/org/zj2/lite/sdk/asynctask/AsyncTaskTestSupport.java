package org.zj2.lite.sdk.asynctask;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.springframework.boot.test.context.SpringBootTest;
import org.zj2.lite.sdk.asynctask.example.AsyncTaskExampleApplication;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskResult;

/**
 * One Spring Boot context for every test: the example service with the beans of AsyncTaskTestBeans.
 */
@SpringBootTest(classes = AsyncTaskExampleApplication.class)
abstract class AsyncTaskTestSupport {

    /**
     * Polls until the task has finished: the monitor may wait up to 5 s after start, and takes a
     * task over only on its scan every 60 s.
     */
    static AsyncTaskResult awaitResult(String taskId) {
        assertNotNull(taskId, "task not added");
        AsyncTaskResult[] result = {null};
        await(() -> (result[0] = AsyncTasks.getTask(taskId).getResult()) != null, 90000L);
        return result[0];
    }

    static void await(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
