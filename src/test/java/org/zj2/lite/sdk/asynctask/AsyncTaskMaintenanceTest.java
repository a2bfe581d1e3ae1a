/*
 * Drives the monitor's take-over and the clean-up job by writing task rows straight through the
 * domain layer and JdbcTemplate. One test leaves a task marked HANDLING with a 70-second-old
 * heartbeat and waits for another node's scan to finish it. The other ages two finished tasks'
 * expire times to either side of 30 days, calls the clear job directly and counts the rows that
 * remain in the task, job and job-item tables.
 */
package org.zj2.lite.sdk.asynctask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.ScriptHandler;
import org.zj2.lite.sdk.asynctask.domain.AsyncTaskDomain;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskInsertReq;
import org.zj2.lite.service.constant.HandleStatusEnum;

/**
 * Take-over of tasks whose node stopped heartbeating, and the daily clean-up.
 */
class AsyncTaskMaintenanceTest extends AsyncTaskTestSupport {
    /**
     * Milliseconds in one day: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    @Autowired
    private AsyncTaskDomain taskDomain;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private ScriptHandler scriptHandler;
    @Autowired
    private AsyncTaskClearJob clearJob;

    @Test
    void taskLeftHandlingByDeadNodeIsTakenOver() {
        long now = System.currentTimeMillis();
        // Inserted through the domain layer, not AsyncTasks, so no node ever starts running it.
        String taskId = taskDomain.insertTask(new AsyncTaskInsertReq().setTaskDomainCode("test-script")
                .setTaskContent("taken over").setTaskExpireTime(now + DAY)).getAsyncTaskId();
        // HANDLING with a heartbeat 70 s in the past makes the task look owned by a node that
        // stopped.
        jdbcTemplate.update("UPDATE async_task SET task_status = ?, task_heartbeat = ? WHERE async_task_id = ?",
                HandleStatusEnum.HANDLING.getCode(), now - 70000L, taskId);

        assertEquals(HandleStatusEnum.OK.getCode(), awaitResult(taskId).getTaskStatus());
        // The first recorded run carries the stored content, showing the take-over ran the
        // original task.
        assertEquals("taken over", scriptHandler.contents.get(taskId).peek());
    }

    @Test
    void clearRemovesTasksExpiredOver30DaysAgoWithJobsAndItems() {
        // Three items at ListBundleHandler's page size of 2 span two pages but still give one
        // job-item row per item, hence the count of 3.
        String oldId = AsyncTasks.task("test-bundle").taskContent(List.of("x", "y", "z")).addTask();
        String recentId = AsyncTasks.task("test-script").taskContent("recent").addTask();
        awaitResult(oldId);
        awaitResult(recentId);
        assertEquals(3, count("async_task_job_item", oldId));
        long now = System.currentTimeMillis();
        // 31 and 29 days ago sit on either side of the 30-day cut-off, so only the old task should
        // go.
        setExpireTime(oldId, now - 31 * DAY);
        setExpireTime(recentId, now - 29 * DAY);

        // Called directly instead of waiting for its schedule.
        clearJob.clearExpireTask();
        assertNull(AsyncTasks.getTask(oldId));
        assertEquals(0, count("async_task_job", oldId));
        assertEquals(0, count("async_task_job_item", oldId));
        assertNotNull(AsyncTasks.getTask(recentId));
        assertEquals(1, count("async_task_job", recentId));
    }

    private void setExpireTime(String taskId, long expireTime) {
        jdbcTemplate.update("UPDATE async_task SET task_expire_time = ? WHERE async_task_id = ?", expireTime, taskId);
    }

    /**
     * The table name is concatenated into the SQL and the task id is bound; the Integer result is
     * unboxed to int.
     */
    private int count(String table, String taskId) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE async_task_id = ?", Integer.class,
                taskId);
    }
}
