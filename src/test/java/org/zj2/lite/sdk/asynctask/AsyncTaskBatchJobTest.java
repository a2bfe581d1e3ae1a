/*
 * Runs two kinds of multi-item handlers end to end and checks their stored progress counts. The
 * bundle case checks that pages are requested from 0 upward and each item is seen once in order;
 * the collection case runs twelve tasks of 300 items at once and checks counts, the one expected
 * failure and the threads that ran each item.
 */
package org.zj2.lite.sdk.asynctask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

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
        // Five items are expected to arrive in exactly three pages, numbered 0, 1 and 2.
        List<String> items = List.of("a", "b", "c", "d", "e");
        String taskId = AsyncTasks.task("test-bundle").taskContent(items).addTask();

        AsyncTaskResult result = awaitResult(taskId);
        assertEquals(HandleStatusEnum.OK.getCode(), result.getTaskStatus(), result.getJobResultRemark());
        assertEquals(List.of(0, 1, 2), new ArrayList<>(bundleHandler.pages.get(taskId)));
        assertEquals(items, new ArrayList<>(bundleHandler.items.get(taskId)));
        // Total, current and success counts each reach the five items.
        assertEquals(5, result.getJobTotalProcess());
        assertEquals(5, result.getJobCurrentProcess());
        assertEquals(5, result.getJobSuccessCount());
    }

    @Test
    void collectionHandlesEveryItemOnTheNamedExecutorsAndCountsFailures() {
        // Many items of several tasks at once, finished concurrently by the item pool's threads: the
        // stored counts must still end at the totals.
        List<Integer> numbers = IntStream.rangeClosed(1, 300).map(i -> i == 3 ? -3 : i).boxed().toList();
        List<String> taskIds = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            taskIds.add(AsyncTasks.task("test-collection").taskContent(numbers).addTask());
        }
        for (String taskId : taskIds) {
            AsyncTaskResult result = awaitResult(taskId);
            assertEquals(HandleStatusEnum.OK.getCode(), result.getTaskStatus());
            assertEquals(numbers.stream().sorted().toList(), collectionHandler.items.get(taskId).stream().sorted().toList());
            // A single_job_flag of 0 is expected for this multi-item handler.
            assertEquals(0, result.getSingleJobFlag());
            assertEquals(300, result.getJobTotalProcess());
            assertEquals(300, result.getJobCurrentProcess());
            assertEquals(299, result.getJobSuccessCount());
            assertEquals(1, result.getJobFailureCount());
            for (String thread : collectionHandler.threads.get(taskId)) {
                assertTrue(thread.startsWith("job test-job-pool-") || thread.startsWith("item test-item-pool-"), thread);
            }
            // 300 items plus one more entry make 301 recorded threads per task.
            assertEquals(301, collectionHandler.threads.get(taskId).size());
        }
    }
}
