package org.zj2.lite.sdk.asynctask;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.ListBundleHandler;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.zj2.lite.service.constant.HandleStatusEnum;

class AsyncTaskBatchJobTest extends AsyncTaskTestSupport {
    @Autowired
    private ListBundleHandler bundleHandler;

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
}
