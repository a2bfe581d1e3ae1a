/*
 * Covers tasks run as a single job: typed content and progress through SumHandler, how handler
 * exceptions map to a final status, case-insensitive domain lookup, running as the user who added
 * the task, and content round trips. Each test adds its tasks through AsyncTasks, polls with
 * awaitResult, and compares the stored result with what the handler beans recorded under the task
 * id.
 */
package org.zj2.lite.sdk.asynctask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.zj2.lite.common.entity.result.ServiceError;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.PipeHandler;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.ScriptHandler;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.SumHandler;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.SumRequest;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.zj2.lite.service.auth.AuthContext;
import org.zj2.lite.service.constant.HandleStatusEnum;

class AsyncTaskSingleJobTest extends AsyncTaskTestSupport {
    @Autowired
    private SumHandler sumHandler;
    @Autowired
    private ScriptHandler scriptHandler;
    @Autowired
    private PipeHandler pipeHandler;

    @Test
    void singleHandlerGetsTypedContentAndReportsProgressAndResult() {
        SumRequest request = new SumRequest();
        request.setNumbers(List.of(1, 2, 3, 4));
        // SumRequest is stored as task content and handed back to SumHandler as a SumRequest, as
        // the assertInstanceOf below checks.
        String taskId = AsyncTasks.task("test-sum").taskName("sum").taskContent(request).addTask();

        AsyncTaskResult result = awaitResult(taskId);
        assertEquals(HandleStatusEnum.OK, AsyncTasks.getTask(taskId).getStatus());
        assertEquals(List.of(1, 2, 3, 4),
                assertInstanceOf(SumRequest.class, sumHandler.contents.get(taskId)).getNumbers());
        assertEquals("sum", result.getTaskName());
        assertEquals(1, result.getSingleJobFlag());
        // SumHandler's last update is (4, 4, 0, "added 4") after setTotalProcess(4), which gives
        // these four progress values and the remark.
        assertEquals(4, result.getJobTotalProcess());
        assertEquals(4, result.getJobCurrentProcess());
        assertEquals(4, result.getJobSuccessCount());
        assertEquals(0, result.getJobFailureCount());
        assertEquals("added 4", result.getJobProcessRemark());
        // 1 + 2 + 3 + 4 = 10, read back as the text "10".
        assertEquals("10", result.getJobResult());
    }

    @Test
    void serviceErrorEndsFailureOtherErrorsEndErrorAndDomainsMatchIgnoringCase() {
        // A ServiceError is expected to end as FAILURE, and any other exception as ERROR, each
        // with the exception message as its remark.
        String failureId = AsyncTasks.task("test-script").taskContent("service-error").addTask();
        // The upper-case domain still reaches ScriptHandler, whose annotation reads "Test-Script".
        String errorId = AsyncTasks.task("TEST-SCRIPT").taskContent("runtime-error").addTask();

        AsyncTaskResult failure = awaitResult(failureId);
        assertEquals(HandleStatusEnum.FAILURE.getCode(), failure.getTaskStatus());
        assertEquals("rejected by rule", failure.getJobResultRemark());
        AsyncTaskResult error = awaitResult(errorId);
        assertEquals(HandleStatusEnum.ERROR.getCode(), error.getTaskStatus());
        assertEquals("unexpected", error.getJobResultRemark());
        // An unknown domain is rejected when the task is added, not later when it runs.
        assertThrows(ServiceError.class, () -> AsyncTasks.task("test-no-such-domain").taskContent("x").addTask());
    }

    @Test
    void taskRunsAsItsCreator() {
        String taskId;
        // The mocked user is set on the adding thread, and the handler sees the same identity on a
        // pool thread.
        AuthContext.mock("u-7", "Alice");
        try {
            taskId = AsyncTasks.task("test-script").taskContent("who").addTask();
        } finally {
            // Cleared in finally so later tests on this thread do not add tasks as this user.
            AuthContext.mock(null, null);
        }

        AsyncTaskResult result = awaitResult(taskId);
        // ScriptHandler records the identity as "userId/username".
        assertEquals("u-7/Alice", scriptHandler.users.get(taskId));
        assertEquals("u-7", result.getCreateUser());
        assertEquals("Alice", result.getCreateUserName());
    }

    @Test
    void contentComesBackThroughTheHandlersOwnFormatAndTextAsGiven() {
        // PipeHandler stores this list as "a|b" and splits it back into ["a", "b"] before handle.
        String listId = AsyncTasks.task("test-pipe").taskContent(List.of("a", "b")).addTask();
        // Text that looks like JSON is expected to reach the handler exactly as given.
        String text = "{\"kept\": [1, 2]}";
        String textId = AsyncTasks.task("test-script").taskContent(text).addTask();

        assertEquals(HandleStatusEnum.OK.getCode(), awaitResult(listId).getTaskStatus());
        assertEquals(List.of("a", "b"), pipeHandler.contents.get(listId));
        assertEquals(HandleStatusEnum.OK.getCode(), awaitResult(textId).getTaskStatus());
        assertEquals(text, scriptHandler.contents.get(textId).peek());
    }
}
