/*
 * Persists the async task lifecycle as plain SQL over three tables: a task row, its job rows and
 * their item rows. A task is inserted as waiting with version 0; insertJob claims it by moving it
 * to handling, updateJobProcess and the item methods record progress, and updateJobResult writes
 * the final status to both job and task. Heartbeat and reset updates use task_version as an
 * optimistic lock, so only the caller holding the current version wins. Times are epoch
 * milliseconds compared against System.currentTimeMillis(). removeTask deletes child rows before
 * the task row inside one transaction.
 */
package org.zj2.lite.sdk.asynctask.domain;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.zj2.lite.sdk.asynctask.vo.AsyncJobCompleteReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncJobInsertReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncJobItemCompleteReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncJobItemInsertReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncJobProcessReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskInsertReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskJobVO;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskResetReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskVO;
import org.zj2.lite.service.auth.AuthContext;
import org.zj2.lite.service.constant.HandleStatusEnum;

/**
 * 异步任务领域服务: MariaDB 中的 async_task / async_task_job / async_task_job_item 三张表
 * (asynctask-schema.sql), 经 JdbcTemplate 读写
 */
@Component
public class AsyncTaskDomainImpl implements AsyncTaskDomain {
    /**
     * Every column is prefixed with the alias t so the same list works in the single-table queries
     * and in the job join of getTaskResult.
     */
    private static final String TASK_COLUMNS = "t.async_task_id, t.task_domain_code, t.task_lock_key, t.task_name,"
            + " t.biz_order_type, t.biz_order_id, t.biz_order_no, t.main_order_type, t.main_order_id, t.main_order_no,"
            + " t.task_heartbeat, t.task_version, t.task_status, t.task_expire_time, t.create_user, t.create_user_name";
    /**
     * BeanPropertyRowMapper matches columns to properties by name, turning snake_case such as
     * task_lock_key into taskLockKey.
     */
    private static final RowMapper<AsyncTaskVO> TASK_MAPPER = BeanPropertyRowMapper.newInstance(AsyncTaskVO.class);
    private static final RowMapper<AsyncTaskResult> RESULT_MAPPER = BeanPropertyRowMapper.newInstance(AsyncTaskResult.class);
    private static final int WAIT_HANDLE = HandleStatusEnum.WAIT_HANDLE.getCode();
    private static final int HANDLING = HandleStatusEnum.HANDLING.getCode();

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public boolean existValidTask(String taskLockKey) {
        // Counts tasks sharing the lock key that are still waiting or handling and not yet
        // expired; an expired or finished task is not counted.
        Integer count = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM async_task WHERE task_lock_key = ?"
                        + " AND task_status IN (?, ?) AND task_expire_time > ?", Integer.class,
                taskLockKey, WAIT_HANDLE, HANDLING, System.currentTimeMillis());
        return count != null && count > 0;
    }

    @Override
    public AsyncTaskVO insertTask(AsyncTaskInsertReq req) {
        // The returned task carries the generated id, heartbeat set to now, version 0 and status
        // waiting; the creator comes from AuthContext and is null when no user was set on this
        // thread.
        AsyncTaskVO task = new AsyncTaskVO().setAsyncTaskId(IdWorker.getIdStr())
                .setTaskDomainCode(req.getTaskDomainCode()).setTaskLockKey(req.getTaskLockKey())
                .setTaskName(req.getTaskName())
                .setBizOrderType(req.getBizOrderType()).setBizOrderId(req.getBizOrderId()).setBizOrderNo(req.getBizOrderNo())
                .setMainOrderType(req.getMainOrderType()).setMainOrderId(req.getMainOrderId()).setMainOrderNo(req.getMainOrderNo())
                .setTaskHeartbeat(System.currentTimeMillis()).setTaskVersion(0L).setTaskStatus(WAIT_HANDLE)
                .setTaskExpireTime(req.getTaskExpireTime())
                .setCreateUser(AuthContext.currentUserId()).setCreateUserName(AuthContext.currentUsername());
        // task_type, task_content and task_server are stored from the request but are not set on
        // the returned task object.
        jdbcTemplate.update("INSERT INTO async_task (async_task_id, task_type, task_domain_code, task_lock_key, task_name,"
                        + " biz_order_type, biz_order_id, biz_order_no, main_order_type, main_order_id, main_order_no,"
                        + " task_content, task_heartbeat, task_version, task_status, task_expire_time, task_server,"
                        + " create_user, create_user_name) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                task.getAsyncTaskId(), req.getTaskType(), task.getTaskDomainCode(), task.getTaskLockKey(), task.getTaskName(),
                task.getBizOrderType(), task.getBizOrderId(), task.getBizOrderNo(),
                task.getMainOrderType(), task.getMainOrderId(), task.getMainOrderNo(),
                req.getTaskContent(), task.getTaskHeartbeat(), task.getTaskVersion(), task.getTaskStatus(),
                task.getTaskExpireTime(), req.getTaskServer(), task.getCreateUser(), task.getCreateUserName());
        return task;
    }

    @Override
    public Integer getTaskStatus(String taskId) {
        List<Integer> status = jdbcTemplate.queryForList("SELECT task_status FROM async_task WHERE async_task_id = ?",
                Integer.class, taskId);
        // A missing task is reported as -1, which HandleStatusEnum.get maps to null.
        return status.isEmpty() ? -1 : status.get(0);
    }

    /**
     * 任务及其最近一次作业的结果; 任务待处理或处理中时返回 null
     */
    @Override
    public AsyncTaskResult getTaskResult(String taskId) {
        // LEFT JOIN keeps a task that has no job yet, with null job columns; ordering by
        // job_start_time descending with LIMIT 1 picks the latest job when the task has several.
        List<AsyncTaskResult> results = jdbcTemplate.query("SELECT " + TASK_COLUMNS + ", j.single_job_flag,"
                + " j.job_total_process, j.job_current_process, j.job_success_count, j.job_failure_count,"
                + " j.job_process_remark, j.job_result_remark, j.job_start_time, j.job_end_time, j.job_result"
                + " FROM async_task t LEFT JOIN async_task_job j ON j.async_task_id = t.async_task_id"
                + " WHERE t.async_task_id = ? ORDER BY j.job_start_time DESC LIMIT 1", RESULT_MAPPER, taskId);
        AsyncTaskResult result = results.isEmpty() ? null : results.get(0);
        // A missing task and an unfinished one both yield null, so callers cannot tell them apart
        // from this method alone.
        if (result == null || HandleStatusEnum.WAIT_HANDLE.eq(result.getTaskStatus())
                || HandleStatusEnum.HANDLING.eq(result.getTaskStatus())) {
            return null;
        }
        return result;
    }

    @Override
    public AsyncTaskVO getTask(String taskId) {
        List<AsyncTaskVO> tasks = jdbcTemplate.query("SELECT " + TASK_COLUMNS + " FROM async_task t WHERE t.async_task_id = ?",
                TASK_MAPPER, taskId);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    @Override
    public List<AsyncTaskVO> queryNoHeartbeatTasks(long heartbeatTime) {
        // Selects unexpired tasks still waiting or handling whose last heartbeat is older than
        // heartbeatTime; for example heartbeatTime = now - 30000 returns those silent for over 30
        // seconds.
        return jdbcTemplate.query("SELECT " + TASK_COLUMNS + " FROM async_task t WHERE t.task_status IN (?, ?)"
                        + " AND t.task_expire_time > ? AND t.task_heartbeat < ?", TASK_MAPPER,
                WAIT_HANDLE, HANDLING, System.currentTimeMillis(), heartbeatTime);
    }

    @Override
    public List<String> queryExpireTaskIds(long expireTime) {
        // Status is not checked here, so finished tasks past expireTime are returned as well as
        // active ones.
        return jdbcTemplate.queryForList("SELECT async_task_id FROM async_task WHERE task_expire_time < ?",
                String.class, expireTime);
    }

    @Override
    public boolean reset(AsyncTaskResetReq req) {
        // Puts the task back to waiting only if task_version still equals currentVersion, moving
        // it to nextVersion; false means another caller changed the row first. COALESCE keeps the
        // stored update user when the request's is null.
        return jdbcTemplate.update("UPDATE async_task SET task_status = ?, task_heartbeat = ?, task_server = ?,"
                        + " task_version = ?, update_user = COALESCE(?, update_user),"
                        + " update_user_name = COALESCE(?, update_user_name) WHERE async_task_id = ? AND task_version = ?",
                WAIT_HANDLE, req.getHeartbeat(), req.getTaskServer(), req.getNextVersion(), req.getUpdateUser(),
                req.getUpdateUserName(), req.getTaskId(), req.getCurrentVersion()) > 0;
    }

    @Override
    public boolean updateHeartbeat(String taskId, String taskServer, long heartbeat, long nextVersion, long currentVersion) {
        // Same version check as reset: with currentVersion 4 and nextVersion 5, a second caller
        // still passing 4 updates no row and gets false. Status is left unchanged.
        return jdbcTemplate.update("UPDATE async_task SET task_heartbeat = ?, task_server = ?, task_version = ?"
                        + " WHERE async_task_id = ? AND task_version = ?",
                heartbeat, taskServer, nextVersion, taskId, currentVersion) > 0;
    }

    @Override
    public boolean cancelTask(String taskId) {
        // Only a waiting task can be cancelled; one already claimed by insertJob stays handling
        // and this returns false.
        return jdbcTemplate.update("UPDATE async_task SET task_status = ? WHERE async_task_id = ? AND task_status = ?",
                HandleStatusEnum.CANCELED.getCode(), taskId, WAIT_HANDLE) > 0;
    }

    @Override
    @Transactional
    public void removeTask(String taskId) {
        // Items, then jobs, then the task are deleted inside one transaction, so a failure part
        // way rolls back all three.
        jdbcTemplate.update("DELETE FROM async_task_job_item WHERE async_task_id = ?", taskId);
        jdbcTemplate.update("DELETE FROM async_task_job WHERE async_task_id = ?", taskId);
        jdbcTemplate.update("DELETE FROM async_task WHERE async_task_id = ?", taskId);
    }

    /**
     * 任务从待处理转为处理中并记录作业; 任务已不是待处理(如已取消)时返回 null
     */
    @Override
    @Transactional
    public AsyncTaskJobVO insertJob(AsyncJobInsertReq req) {
        // The status check in the WHERE clause makes this a claim: of two concurrent callers only
        // one moves the task from waiting to handling, and a cancelled or already claimed task
        // updates nothing.
        int updated = jdbcTemplate.update("UPDATE async_task SET task_status = ?, task_server = ?"
                + " WHERE async_task_id = ? AND task_status = ?", HANDLING, req.getTaskServer(), req.getTaskId(), WAIT_HANDLE);
        if (updated == 0) {
            // Returning before the job insert leaves no job row for a task that was not claimed.
            return null;
        }
        jdbcTemplate.update("INSERT INTO async_task_job (async_task_job_id, async_task_id, single_job_flag, task_server,"
                        + " job_start_time, job_application, job_server, job_thread_name, job_tid)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                req.getTaskJobId(), req.getTaskId(), req.getSingleJobFlag(), req.getTaskServer(), req.getJobStartTime(),
                req.getJobApplication(), req.getJobServer(), req.getJobThreadName(), req.getJobTid());
        // Content is read after the claim, in the same transaction, and returned together with the
        // job's ids and start time.
        String taskContent = jdbcTemplate.queryForObject("SELECT task_content FROM async_task WHERE async_task_id = ?",
                String.class, req.getTaskId());
        return new AsyncTaskJobVO().setAsyncTaskJobId(req.getTaskJobId()).setAsyncTaskId(req.getTaskId())
                .setJobStartTime(req.getJobStartTime()).setTaskContent(taskContent);
    }

    /**
     * 只更新已设置的计数(-1 为未设置)和非 null 的备注
     */
    @Override
    public void updateJobProcess(AsyncJobProcessReq req) {
        // Builds the SET clause only from supplied values; capacities cover four counts plus the
        // remark, and one more argument for the job id.
        List<String> columns = new ArrayList<>(5);
        List<Object> args = new ArrayList<>(6);
        addProcessColumn(columns, args, "job_total_process", req.getTotalProcess());
        addProcessColumn(columns, args, "job_current_process", req.getCurrentProcess());
        addProcessColumn(columns, args, "job_success_count", req.getSuccessCount());
        addProcessColumn(columns, args, "job_failure_count", req.getFailureCount());
        if (req.getProcessRemark() != null) {
            columns.add("job_process_remark = ?");
            args.add(req.getProcessRemark());
        }
        // For example totalProcess 5 with the other counts -1 and no remark produces "UPDATE
        // async_task_job SET job_total_process = ? WHERE async_task_job_id = ?" with args [5,
        // jobId]; if nothing is set no statement runs.
        if (!columns.isEmpty()) {
            args.add(req.getTaskJobId());
            jdbcTemplate.update("UPDATE async_task_job SET " + String.join(", ", columns) + " WHERE async_task_job_id = ?",
                    args.toArray());
        }
    }

    private static void addProcessColumn(List<String> columns, List<Object> args, String column, int value) {
        // -1 is the sentinel for not set, so a count of -1 can never be stored; 0 is written.
        if (value != -1) {
            columns.add(column + " = ?");
            args.add(value);
        }
    }

    /**
     * 记录作业结果, 任务状态与作业状态一致
     */
    @Override
    @Transactional
    public void updateJobResult(AsyncJobCompleteReq req) {
        // The job's completion code is also written as the task status, so a finished job moves
        // its task out of handling; both updates share one transaction.
        Integer status = req.getStatus().getCode();
        jdbcTemplate.update("UPDATE async_task_job SET job_end_time = ?, job_status = ?, job_result_remark = ?,"
                        + " job_result = ? WHERE async_task_job_id = ?",
                req.getEndTime(), status, req.getRemark(), req.getResult(), req.getTaskJobId());
        jdbcTemplate.update("UPDATE async_task SET task_status = ? WHERE async_task_id = ?", status, req.getTaskId());
    }

    @Override
    public void insertJobItem(AsyncJobItemInsertReq req) {
        // Item rows carry both the job id and the task id, which lets removeTask delete items by
        // task id alone.
        jdbcTemplate.update("INSERT INTO async_task_job_item (async_task_job_item_id, async_task_job_id, async_task_id,"
                        + " job_item_idx, job_item_name, reference_type, reference_id, reference_no, job_item_start_time)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                req.getTaskJobItemId(), req.getTaskJobId(), req.getTaskId(), req.getJobItemIdx(), req.getJobItemName(),
                req.getReferenceType(), req.getReferenceId(), req.getReferenceNo(), req.getJobItemStartTime());
    }

    @Override
    public void updateJobItemResult(AsyncJobItemCompleteReq req) {
        jdbcTemplate.update("UPDATE async_task_job_item SET job_item_end_time = ?, job_item_status = ?,"
                        + " job_item_result_remark = ?, job_item_result = ? WHERE async_task_job_item_id = ?",
                req.getEndTime(), req.getStatus().getCode(), req.getRemark(), req.getResult(), req.getTaskJobItemId());
    }
}
