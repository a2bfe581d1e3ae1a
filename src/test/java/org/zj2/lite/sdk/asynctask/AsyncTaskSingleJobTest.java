package org.zj2.lite.sdk.asynctask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.SumHandler;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.SumRequest;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.zj2.lite.service.constant.HandleStatusEnum;

class AsyncTaskSingleJobTest extends AsyncTaskTestSupport {
    @Autowired
    private SumHandler sumHandler;

    @Test
    void singleHandlerGetsTypedContentAndReportsProgressAndResult() {
        SumRequest request = new SumRequest();
        request.setNumbers(List.of(1, 2, 3, 4));
        String taskId = AsyncTasks.task("test-sum").taskName("sum").taskContent(request).addTask();

        AsyncTaskResult result = awaitResult(taskId);
        assertEquals(HandleStatusEnum.OK, AsyncTasks.getTask(taskId).getStatus());
        assertEquals(List.of(1, 2, 3, 4),
                assertInstanceOf(SumRequest.class, sumHandler.contents.get(taskId)).getNumbers());
        assertEquals("sum", result.getTaskName());
        assertEquals(1, result.getSingleJobFlag());
        assertEquals(4, result.getJobTotalProcess());
        assertEquals(4, result.getJobCurrentProcess());
        assertEquals(4, result.getJobSuccessCount());
        assertEquals(0, result.getJobFailureCount());
        assertEquals("added 4", result.getJobProcessRemark());
        assertEquals("10", result.getJobResult());
    }
}
