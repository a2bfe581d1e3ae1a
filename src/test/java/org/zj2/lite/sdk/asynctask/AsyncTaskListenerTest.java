/*
 * Checks that a listener for the test-sum domain records start, progress and completion events for
 * its own task and nothing for a task of another domain.
 */
package org.zj2.lite.sdk.asynctask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.SumListener;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.SumRequest;
import org.zj2.lite.service.constant.HandleStatusEnum;

class AsyncTaskListenerTest extends AsyncTaskTestSupport {
    @Autowired
    private SumListener listener;

    @Test
    void listenerHearsStartProgressAndCompletionOfItsDomainOnly() {
        SumRequest request = new SumRequest();
        request.setNumbers(List.of(5, 6));
        String sumId = AsyncTasks.task("test-sum").taskContent(request).addTask();
        String otherId = AsyncTasks.task("test-script").taskContent("other").addTask();

        // ThrowingListener throws from every call for the same domain
        assertEquals(HandleStatusEnum.OK.getCode(), awaitResult(sumId).getTaskStatus());
        // Completion is awaited separately, up to 10000 ms, instead of assuming the event is
        // recorded once the result is.
        await(() -> listener.events.get(sumId).contains("completed OK"), 10000L);
        List<String> events = new ArrayList<>(listener.events.get(sumId));
        assertEquals("start", events.get(0));
        // Two numbers give progress 2 of 2.
        assertTrue(events.contains("process 2/2"), events.toString());
        assertEquals("completed OK", events.get(events.size() - 1));
        awaitResult(otherId);
        // The test-script task never reaches SumListener, so no events are keyed by its id.
        assertFalse(listener.events.containsKey(otherId));
    }
}
