/*
 * Runs one job of an async task from start to finish. run sets the auth context to the task
 * creator and takes a Redisson lock keyed by the task lock key or the task id. It then inserts a
 * job row through the task domain, deserializes the content and calls the subclass doExecute.
 * Whatever happens, it reports one outcome to the task instance (waiting, failed to start or
 * completed) and releases the lock. Progress and final results go through AsyncUtil.execute keyed
 * by task id, and each write is followed by the matching listener callback: onStart, onProcess or
 * onCompleted.
 */
package org.zj2.lite.sdk.asynctask;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.time.LocalDateTime;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.skywalking.apm.toolkit.trace.TraceContext;
import org.redisson.api.RLock;
import org.zj2.lite.sdk.asynctask.handler.AsyncContentSerializer;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskListener;
import org.zj2.lite.sdk.asynctask.vo.AsyncJobCompleteReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncJobInsertReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncJobProcessReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskJobVO;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskVO;
import org.zj2.lite.service.auth.AuthContext;
import org.zj2.lite.service.constant.HandleStatusEnum;
import org.zj2.lite.service.util.LockUtil;
import org.zj2.lite.util.AsyncUtil;
import org.zj2.lite.util.ServiceInfo;

/**
 * 异步任务 Job 基类
 *
 * @param <T> 任务内容类
 */
abstract class AbstractAsyncTaskJob<T> extends AbstractAsyncTaskContext<T> implements AsyncTaskJob {

    protected final String taskJobId;
    protected final boolean singleJobFlag;
    protected LocalDateTime jobStartTime;
    protected T taskContent;

    /**
     * The counters are volatile because AsyncTaskBatchJob updates them through
     * AtomicIntegerFieldUpdater, which needs volatile int fields, while listeners read them from
     * other threads.
     */
    protected volatile int totalProcessValue;
    protected volatile int currentProcessValue;
    protected volatile int successCountValue;
    protected volatile int failureCountValue;


    //构造器
    public AbstractAsyncTaskJob(AsyncTaskInstance taskInstance, boolean singleJobFlag) {
        super(taskInstance);
        this.singleJobFlag = singleJobFlag;
        //任务 Job ID
        this.taskJobId = IdWorker.getIdStr();
        this.totalProcessValue = 0;
        this.currentProcessValue = 0;
        this.successCountValue = 0;
        this.failureCountValue = 0;
    }

    @Override
    public String getTaskJobId() {
        return taskJobId;
    }


    @Override
    public LocalDateTime getJobStartTime() {
        return jobStartTime;
    }

    @Override
    public T getTaskContent() {
        return taskContent;
    }

    @Override
    public int getTotalProcess() {
        return totalProcessValue;
    }

    @Override
    public int getCurrentProcess() {
        return currentProcessValue;
    }

    @Override
    public int getSuccessCount() {
        return successCountValue;
    }

    @Override
    public int getFailureCount() {
        return failureCountValue;
    }

    @Override
    public void run() {
        // 1 means the lock was not taken and the job waits for the one before it. 4 means the lock
        // was taken but inserting the job row returned null. 3 is set before execution starts, so
        // any run that reached the handler is reported as completed, whatever its status.
        int taskState = 1;
        AsyncTaskVO taskInfo = this.taskInstance.getTaskInfo();
        RLock lock = null;
        try {
            AuthContext.mock(taskInfo.getCreateUser(), taskInfo.getCreateUserName());
            // A null or empty task lock key falls back to the task id, so by default the jobs of
            // one task exclude each other.
            String lockKey = StringUtils.defaultIfEmpty(taskInstance.getTaskLockKey(), taskInstance.getTaskId());
            lock = LockUtil.getRLock(lockKey);
            if (this.tryLock(lock)) {
                //开始执行时间
                this.jobStartTime = LocalDateTime.now();
                AsyncTaskJobVO job = this.insertJob(jobStartTime);
                if (job == null) {
                    //JOB对象插入失败
                    taskState = 4;
                } else {
                    taskState = 3;
                    log.info("异步任务[{}]-[{}:{}]启动", taskInfo.getTaskDomainCode(),
                            taskInfo.getAsyncTaskId(), taskInfo.getTaskName());
                    this.doExecute(job);
                }
            }
        } finally {
            // Exactly one outcome is reported per run, and the lock is released only after it.
            if (taskState == 4) {
                //JOB未执行，Job 对象插入失败
                this.taskInstance.onJobFailure();
            } else if (taskState == 1) {
                //JOB等待前一个执行完成
                this.taskInstance.onJobWaitForRun();
            } else {
                this.taskInstance.onJobCompleted();
                log.info("异步任务[{}]-[{}:{}]完成", taskInfo.getTaskDomainCode(),
                        taskInfo.getAsyncTaskId(), taskInfo.getTaskName());
            }
            this.unLock(lock);
        }
    }

    private boolean tryLock(RLock lock) {
        if (lock != null) {
            try {
                // Waits at most 100 ms for the lock, then holds it for the handler's lockTime in
                // milliseconds. After that Redisson releases it on its own, even if the job is
                // still running.
                long lockTime = taskInstance.getHandlerHolder().getLockTime();
                //尝试加锁，最多等待0.1秒，上锁以后lockTime毫秒自动解锁
                return lock.tryLock(100, lockTime, TimeUnit.MILLISECONDS);
            } catch (Throwable ignored) {
                // Any failure while locking, including an interrupt, counts as not acquired.
                this.unLock(lock);
            }
        }
        return false;
    }

    private AsyncTaskJobVO insertJob(LocalDateTime startTime) {
        AsyncJobInsertReq req = new AsyncJobInsertReq().setTaskId(this.getTaskId())
                .setTaskJobId(this.getTaskJobId())
                .setSingleJobFlag(singleJobFlag ? 1 : 0)
                .setTaskServer(ServiceInfo.serverId())
                .setJobStartTime(startTime)
                .setJobApplication(ServiceInfo.serviceName())
                .setJobServer(ServiceInfo.serverId())
                .setJobThreadName(Thread.currentThread().getName())
                .setJobTid(TraceContext.traceId());
        return taskInstance.getTaskDomain().insertJob(req);
    }

    @SuppressWarnings("unchecked")
    private void doExecute(AsyncTaskJobVO job) {
        Throwable error = null;
        try {
            //任务开始回调
            AsyncUtil.execute(this.getTaskId(), this::startCallback);
            // The content comes from the job row returned by the insert and is decoded by the
            // handler holder.
            this.taskContent = (T) this.taskInstance.getHandlerHolder().deserializeContent(job.getTaskContent());
            this.doExecute();
        } catch (Throwable e) {
            // Every throwable, including one from deserialization, goes to complete, where it
            // becomes FAILURE or ERROR instead of leaving run.
            error = e;
        } finally {
            //完成任务
            this.complete(error);
        }
    }


    /**
     * 真正执行任务
     */
    protected abstract void doExecute() throws Throwable;


    /**
     * All errors are swallowed so that unlocking cannot hide the outcome already reported in run.
     * isLocked is true while any holder owns the lock, so an unlock from a thread that does not
     * own it throws and is ignored here.
     */
    private void unLock(RLock lock) {
        try {
            //已上锁时释放锁
            if (lock != null && lock.isLocked()) {
                lock.unlock();
            }
        } catch (Throwable ignored) {
        }
    }

    private void startCallback() {
        AsyncTaskListenerHolder[] listeners = this.taskInstance.getListenerHolders();
        if (listeners != null) {
            for (AsyncTaskListener listener : listeners) {
                listener.onStart(this);
            }
        }
    }

    public void setTotalProcess(int totalProcess) {
        // A negative total is clamped to 0. The field is set at once, and the stored write and
        // onProcess follow through AsyncUtil.
        totalProcess = Math.max(totalProcess, 0);
        this.totalProcessValue = totalProcess;
        AsyncJobProcessReq progressReq = new AsyncJobProcessReq().setTaskId(this.getTaskId())
                .setTaskJobId(this.getTaskJobId())
                .setTotalProcess(totalProcess);
        updateProgress(progressReq);
    }


    protected final void updateProgress(AsyncJobProcessReq progressReq) {
        // The domain write runs before the listeners, so onProcess comes after the stored
        // progress. Listeners read the live counters, which may already be ahead of this request.
        AsyncUtil.execute(this.getTaskId(), () -> {
            taskInstance.getTaskDomain().updateJobProcess(progressReq);
            progressCallback();
        });
    }

    private void progressCallback() {
        AsyncTaskListenerHolder[] listeners = this.taskInstance.getListenerHolders();
        if (listeners != null) {
            for (AsyncTaskListener listener : listeners) {
                listener.onProcess(this, totalProcessValue, currentProcessValue, successCountValue, failureCountValue);
            }
        }
    }

    @Override
    protected void complete0(HandleStatusEnum handleStatus, String handleRemark, Object handleResult) {
        // The result uses the default serializer, not the handler's content serializer. The end
        // time is taken when complete0 runs.
        AsyncJobCompleteReq completeReq = new AsyncJobCompleteReq().setTaskId(this.getTaskId())
                .setTaskJobId(this.getTaskJobId())
                .setEndTime(LocalDateTime.now())
                .setStatus(handleStatus)
                .setRemark(handleRemark)
                .setResult(AsyncContentSerializer.defaultSerialize(handleResult));
        //更新任务的执行结果
        AsyncUtil.execute(this.getTaskId(), () -> {
            taskInstance.getTaskDomain().updateJobResult(completeReq);
            // onCompleted fires only after updateJobResult returns; if that write throws, the
            // listeners are not called.
            completedCallback(handleStatus);
        });
    }

    private void completedCallback(HandleStatusEnum status) {
        AsyncTaskListenerHolder[] listeners = this.taskInstance.getListenerHolders();
        if (listeners != null) {
            for (AsyncTaskListener listener : listeners) {
                listener.onCompleted(this, status);
            }
        }
    }
}
