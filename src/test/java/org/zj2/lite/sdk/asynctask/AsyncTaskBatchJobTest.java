package org.zj2.lite.sdk.asynctask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.ListBundleHandler;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.NumberCollectionHandler;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.zj2.lite.service.constant.HandleStatusEnum;

class AsyncTaskBatchJobTest extends AsyncTaskTestSupport {
    @Autowired
    private ListBundleHandler bundleHandler;
    @Autowired
    private NumberCollectionHandler collectionHandler;

    @Test
    void bundleHandlesEveryItemOncePagingFromZeroToTheLastPage() {
        List<String> items = List.of("a", "b", "c", "d", "e");
        String taskId = AsyncTasks.task("test-bundle").taskContent(items).addTask();

        AsyncTaskResult result = awaitResult(taskId);
        assertEquals(HandleStatusEnum.OK.getCode(), result.getTaskStatus(), result.getJobResultRemark());
        assertEquals(List.of(0, 1, 2), new ArrayList<>(bundleHandler.pages.get(taskId)));
        assertEquals(items, new ArrayList<>(bundleHandler.items.get(taskId)));
        assertEquals(5, result.getJobTotalProcess());
        assertEquals(5, result.getJobCurrentProcess());
        assertEquals(5, result.getJobSuccessCount());
    }

    @Test
    void collectionHandlesEveryItemOnTheNamedExecutorsAndCountsFailures() {
        String taskId = AsyncTasks.task("test-collection").taskContent(List.of(1, 2, -3, 4, 5)).addTask();

        AsyncTaskResult result = awaitResult(taskId);
        assertEquals(HandleStatusEnum.OK.getCode(), result.getTaskStatus());
        assertEquals(List.of(1, 2, -3, 4, 5), new ArrayList<>(collectionHandler.items.get(taskId)));
        assertEquals(0, result.getSingleJobFlag());
        assertEquals(5, result.getJobTotalProcess());
        assertEquals(5, result.getJobCurrentProcess());
        assertEquals(4, result.getJobSuccessCount());
        assertEquals(1, result.getJobFailureCount());
        for (String thread : collectionHandler.threads.get(taskId)) {
            assertTrue(thread.startsWith("job test-job-pool-") || thread.startsWith("item test-item-pool-"), thread);
        }
        assertEquals(6, collectionHandler.threads.get(taskId).size());
    }
}
