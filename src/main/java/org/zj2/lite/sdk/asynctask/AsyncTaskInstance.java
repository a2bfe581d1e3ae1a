/*
 * Tracks one async task as loaded from storage and drives it from start or retry through job
 * execution. The volatile state field moves from INIT to WAIT to RUNNING, then to COMPLETED or
 * FAILURE, through compare-and-set so that one caller claims each step. Storage writes for reset
 * and heartbeat use versioning: each sends the current and next version, and the local heartbeat
 * and version advance only when the domain reports success. start and retry pass the instance to
 * manager.executeTaskInstance. startJob renews the heartbeat, builds a single or batch job, runs
 * it on the handler's thread pool, and the job reports back through the onJob callbacks.
 */
package org.zj2.lite.sdk.asynctask;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import org.apache.skywalking.apm.toolkit.trace.Trace;
import org.zj2.lite.sdk.asynctask.domain.AsyncTaskDomain;
import org.zj2.lite.sdk.asynctask.handler.AsyncBatchTaskHandler;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskHandler;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskResetReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskVO;
import org.zj2.lite.service.auth.AuthContext;
import org.zj2.lite.service.constant.HandleStatusEnum;
import org.zj2.lite.util.ServiceInfo;

class AsyncTaskInstance implements AsyncTask {

    /**
     * The updater works on the volatile state field, giving compare-and-set transitions without an
     * AtomicInteger per instance.
     */
    private static final AtomicIntegerFieldUpdater<AsyncTaskInstance> STATE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(AsyncTaskInstance.class, "state");

    public static final int STATE_INIT = 0;
    public static final int STATE_WAIT = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_FAILURE = 4;

    public static final long HEARTBEAT_PERIOD_TIME = 5000;
    /**
     * 5000 ms times 9 gives 45000 ms. The reload period adds 15000 ms to that, giving 60000 ms.
     */
    public static final long HEARTBEAT_TIMEOUT = AsyncTaskInstance.HEARTBEAT_PERIOD_TIME * 9;
    public static final long LOAD_NO_HEARTBEAT_TASK_PERIOD_TIME = HEARTBEAT_TIMEOUT + 15000;

    private final AsyncTaskManager manager;
    private final AsyncTaskDomain taskDomain;
    private final AsyncTaskHandlerHolder handlerHolder;
    private final String taskId;
    private final String taskLockKey;
    private final String taskDomainCode;
    private final long taskExpireTime;
    private final AsyncTaskVO taskInfo;

    private long taskHeartbeat;
    private long taskVersion;
    private volatile int state;

    public AsyncTaskInstance(AsyncTaskManager manager, AsyncTaskDomain taskDomain, AsyncTaskHandlerHolder handlerHolder, AsyncTaskVO taskInfo) {
        this.manager = manager;
        this.taskDomain = taskDomain;
        this.handlerHolder = handlerHolder;
        this.taskId = taskInfo.getAsyncTaskId();
        this.taskLockKey = taskInfo.getTaskLockKey();
        this.taskDomainCode = taskInfo.getTaskDomainCode();
        this.taskExpireTime = taskInfo.getTaskExpireTime();
        this.taskInfo = taskInfo;
        // A null heartbeat or version from storage starts at 0, so the first versioned write sends
        // 0 as the current version.
        this.taskHeartbeat = taskInfo.getTaskHeartbeat() == null ? 0 : taskInfo.getTaskHeartbeat();
        this.taskVersion = taskInfo.getTaskVersion() == null ? 0 : taskInfo.getTaskVersion();
        this.state = STATE_INIT;
    }

    /**
     * Acts only in INIT and before expiry. A task already HANDLING returns true without scheduling
     * anything here, and a WAIT_HANDLE task is passed to the manager. Any other status returns
     * false.
     */
    @Override
    public boolean start() {
        if (state == STATE_INIT) {
            if (taskExpireTime < System.currentTimeMillis()) {
                return false;
            }
            Integer taskStatus = taskInfo.getTaskStatus();
            if (HandleStatusEnum.HANDLING.eq(taskStatus)) {
                return true;
            }
            if (HandleStatusEnum.WAIT_HANDLE.eq(taskStatus)) {
                this.manager.executeTaskInstance(this);
                return true;
            }
        }
        return false;
    }

    /**
     * Retry is only for tasks that are neither waiting nor handling. It first resets the stored
     * status with a versioned write and schedules the instance only if the domain accepts that
     * reset.
     */
    @Override
    public boolean retry() {
        if (state == STATE_INIT) {
            if (taskExpireTime < System.currentTimeMillis()) {
                return false;
            }
            Integer taskStatus = taskInfo.getTaskStatus();
            if (HandleStatusEnum.WAIT_HANDLE.eq(taskStatus) || HandleStatusEnum.HANDLING.eq(taskStatus)) {
                return false;
            }
            if (resetTaskStatus(true)) {
                this.manager.executeTaskInstance(this);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Sends this server's id, a fresh heartbeat and version current+1; for example, version 3
     * sends current 3 and next 4. updateColumns adds the current user. On success the local copies
     * advance and the cached status becomes WAIT_HANDLE, which start and cancel read.
     */
    public boolean resetTaskStatus(boolean updateColumns) {
        long currentVersion = taskVersion;
        long nextHeartbeat = nextHeartbeat();
        long nextVersion = nextVersion(currentVersion);
        AsyncTaskResetReq req = new AsyncTaskResetReq()
                .setTaskId(taskId).setTaskServer(ServiceInfo.serverId())
                .setHeartbeat(nextHeartbeat).setNextVersion(nextVersion).setCurrentVersion(currentVersion);
        if (updateColumns) {
            req.setUpdateUser(AuthContext.currentUserId()).setUpdateUserName(AuthContext.currentUsername());
        }
        boolean ok = taskDomain.reset(req);
        if (ok) {
            this.taskHeartbeat = nextHeartbeat;
            this.taskVersion = nextVersion;
            taskInfo.setTaskStatus(HandleStatusEnum.WAIT_HANDLE.getCode());
        }
        return ok;
    }

    @Override
    public boolean cancel() {
        Integer taskStatus = taskInfo.getTaskStatus();
        // Only a WAIT_HANDLE task is sent to the domain for cancelling. The cached status switches
        // to CANCELED only when the domain agrees.
        boolean ok = HandleStatusEnum.WAIT_HANDLE.eq(taskStatus) && taskDomain.cancelTask(taskId);
        if (ok) {
            taskInfo.setTaskStatus(HandleStatusEnum.CANCELED.getCode());
        }
        return ok;
    }

    /**
     * start and cancel read the cached taskInfo status, but status and result are fetched from the
     * domain on every call.
     */
    @Override
    public HandleStatusEnum getStatus() {
        return HandleStatusEnum.get(taskDomain.getTaskStatus(taskId));
    }

    @Override
    public AsyncTaskResult getResult() {
        return taskDomain.getTaskResult(taskId);
    }

    /**
     * Uses the same versioned pattern as resetTaskStatus but writes only the heartbeat. If the
     * domain rejects it, the local version stays, so the next call sends the same current version
     * again.
     */
    protected boolean heartbeat() {
        long currentVersion = taskVersion;
        long nextHeartbeat = nextHeartbeat();
        long nextVersion = nextVersion(currentVersion);
        boolean ok = taskDomain.updateHeartbeat(taskId, ServiceInfo.serverId(), nextHeartbeat, nextVersion, currentVersion);
        if (ok) {
            this.taskHeartbeat = nextHeartbeat;
            this.taskVersion = nextVersion;
        }
        return ok;
    }

    /**
     * The plain read skips the compare-and-set once the state has moved on. The compare-and-set
     * lets a single caller move the state from INIT to WAIT.
     */
    protected boolean readyForRun() {
        return state == STATE_INIT && STATE_UPDATER.compareAndSet(this, STATE_INIT, STATE_WAIT);
    }

    /**
     * Accepts INIT or WAIT and claims RUNNING by compare-and-set. If the heartbeat write fails or
     * the handler is neither single nor batch, the state ends at FAILURE and false is returned. If
     * another caller already holds RUNNING, it returns true without starting a second job, and any
     * finished state returns false.
     */
    @Trace
    protected boolean startJob() {
        int s = state;
        if (s < STATE_RUNNING && STATE_UPDATER.compareAndSet(this, s, STATE_RUNNING)) {
            AsyncTaskJob job = heartbeat() ? newJobInstance() : null;
            if (job == null) {
                STATE_UPDATER.set(this, STATE_FAILURE);
                return false;
            }
            handlerHolder.getThreadPool().execute(job);
            return true;
        }
        return state == STATE_RUNNING;
    }

    private AsyncTaskJob newJobInstance() {
        AsyncTaskHandler handler = handlerHolder.getHandler();
        if (handler instanceof AsyncTaskSingleHandler) {
            return new AsyncTaskSingleJob(this);
        } else if (handler instanceof AsyncBatchTaskHandler) {
            return new AsyncTaskBatchJob(this);
        }
        return null;
    }

    /**
     * The callbacks change state only when it is RUNNING. Returning to WAIT lets a later startJob
     * claim the instance again.
     */
    protected void onJobWaitForRun() {
        if (state == STATE_RUNNING) {
            STATE_UPDATER.compareAndSet(this, STATE_RUNNING, STATE_WAIT);
        }
    }

    protected void onJobFailure() {
        if (state == STATE_RUNNING) {
            STATE_UPDATER.compareAndSet(this, STATE_RUNNING, STATE_FAILURE);
        }
    }

    protected void onJobCompleted() {
        if (state == STATE_RUNNING) {
            STATE_UPDATER.compareAndSet(this, STATE_RUNNING, STATE_COMPLETED);
        }
    }

    protected AsyncTaskListenerHolder[] getListenerHolders() {
        return this.manager.getListenerHolders();
    }

    /**
     * The heartbeat is wall-clock time plus 5 ms.
     */
    private static long nextHeartbeat() {
        return System.currentTimeMillis() + 5;
    }

    private static long nextVersion(long version) {
        return version + 1;
    }

    public AsyncTaskManager getManager() {
        return manager;
    }

    public AsyncTaskDomain getTaskDomain() {
        return taskDomain;
    }

    public AsyncTaskHandlerHolder getHandlerHolder() {
        return handlerHolder;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskLockKey() {
        return taskLockKey;
    }

    public String getTaskDomainCode() {
        return taskDomainCode;
    }

    public long getTaskExpireTime() {
        return taskExpireTime;
    }

    public AsyncTaskVO getTaskInfo() {
        return taskInfo;
    }

    public long getTaskHeartbeat() {
        return taskHeartbeat;
    }

    public int getState() {
        return state;
    }

}
