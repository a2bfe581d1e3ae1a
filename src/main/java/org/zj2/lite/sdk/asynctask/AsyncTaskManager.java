/*
 * Keeps the registry of async-task handlers and listeners and turns stored task records into
 * runnable task instances. At startup it reads every Executor, AsyncTaskHandler and
 * AsyncTaskListener bean from Spring, wraps each handler together with the executor map in a
 * holder, and starts one AsyncTaskMonitor thread that calls back into this manager. Adding a task
 * resolves a handler by domain code, can guard the insert with a distributed lock, writes the
 * record through AsyncTaskDomain and wraps it as an AsyncTaskInstance. The package-private methods
 * give the monitor and task instances access to scheduling, reloading of stalled tasks, the
 * listener array and cleanup of expired records.
 */
package org.zj2.lite.sdk.asynctask;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.zj2.lite.common.entity.result.ServiceError;
import org.zj2.lite.common.util.CollUtil;
import org.zj2.lite.common.util.StrUtil;
import org.zj2.lite.sdk.asynctask.domain.AsyncTaskDomain;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskHandler;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskListener;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskInsertReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskVO;
import org.zj2.lite.service.util.LockUtil;
import org.zj2.lite.spring.SpringUtil;

@Component
public class AsyncTaskManager implements InitializingBean, DisposableBean {
    @Autowired
    private AsyncTaskDomain taskDomain;
    /**
     * Created and started only in afterPropertiesSet, so it stays null until then; destroy checks
     * for that.
     */
    private AsyncTaskMonitor taskMonitor;
    /**
     * Built once at startup and wrapped unmodifiable; getHandlerHolder scans it in this order, so
     * the bean map's iteration order decides which holder wins when several support one domain.
     */
    private List<AsyncTaskHandlerHolder> handlerHolders;
    private AsyncTaskListenerHolder[] listenerHolders;

    @Override
    public void afterPropertiesSet() {
        // The whole executor map, keyed by bean name, goes to each handler holder.
        Map<String, Executor> executorMap = SpringUtil.getBeansOfType(Executor.class);
        Map<String, AsyncTaskHandler> handlerMap = SpringUtil.getBeansOfType(AsyncTaskHandler.class);
        Map<String, AsyncTaskListener> listenerMap = SpringUtil.getBeansOfType(AsyncTaskListener.class);
        this.handlerHolders = Collections.unmodifiableList(CollUtil.toList(handlerMap.values(),
            e-> AsyncTaskHandlerHolder.of(e, executorMap), true));
        this.listenerHolders = CollUtil.toArray(
            CollUtil.toList(listenerMap.values(), AsyncTaskListenerHolder::of, true),
            AsyncTaskListenerHolder.class);
        // The monitor is created last because it calls back into this manager and needs the
        // holders and listeners to be in place.
        this.taskMonitor = new AsyncTaskMonitor(this);
        this.taskMonitor.start();
    }

    @Override
    public void destroy() {
        if (this.taskMonitor != null) {
            this.taskMonitor.destroy();
        }
    }

    /**
     * Returns the first holder whose supports accepts the domain code, or null when none does;
     * addTask and getTask turn null into a ServiceError, while loadNoHeartbeatTasks skips the
     * record.
     */
    private AsyncTaskHandlerHolder getHandlerHolder(String domain) {
        for (AsyncTaskHandlerHolder consumerSupport : CollUtil.def(handlerHolders)) {
            if (consumerSupport.supports(domain)) {
                return consumerSupport;
            }
        }
        return null;
    }

    public AsyncTask addTask(AsyncTaskReq req, boolean ifAbsent) {
        AsyncTaskHandlerHolder consumerHolder = this.getHandlerHolder(req.getTaskDomainCode());
        if (consumerHolder == null) {
            throw new ServiceError("Async task consumer[" + req.getTaskDomainCode() + "] not found.");
        }
        String taskLockKey = req.getTaskLockKey();
        // The lock is taken only when ifAbsent is set and the lock key is non-empty, and its name
        // is the key plus ":TMP", so key "order:42" locks "order:42:TMP"; without a key no
        // duplicate check is made.
        RLock lock = (ifAbsent && StringUtils.isNotEmpty(taskLockKey))
            ? LockUtil.getRLock(StrUtil.concat(taskLockKey, ":TMP")) : null;
        try {
            if (lock != null) {
                // Redisson frees the lock after its 60000 ms lease even if unlock is never
                // reached. The existence check and the insert both run while it is held, so two
                // callers with the same key cannot both pass the check; a caller that finds a
                // valid task gets null.
                lock.lock(60000L, TimeUnit.MILLISECONDS);
                if (this.existValidTask(taskLockKey)) {
                    return null;
                }
            }
            AsyncTaskVO task = this.insertTask(req, consumerHolder);
            return newTaskInstance(consumerHolder, task);
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    public boolean existValidTask(String taskLockKey) {
        return this.taskDomain.existValidTask(taskLockKey);
    }

    private AsyncTaskVO insertTask(AsyncTaskReq req, AsyncTaskHandlerHolder consumerHolder) {
        AsyncTaskInsertReq addReq = new AsyncTaskInsertReq();
        addReq.setTaskDomainCode(req.getTaskDomainCode());
        addReq.setTaskLockKey(req.getTaskLockKey());
        // An empty task type in the request falls back to the holder's default type.
        addReq.setTaskType(StringUtils.defaultIfEmpty(req.getTaskType(), consumerHolder.getTaskType()));
        addReq.setTaskName(req.getTaskName());
        addReq.setBizOrderType(req.getBizOrderType());
        addReq.setBizOrderId(req.getBizOrderId());
        addReq.setBizOrderNo(req.getBizOrderNo());
        addReq.setMainOrderType(req.getMainOrderType());
        addReq.setMainOrderId(req.getMainOrderId());
        addReq.setMainOrderNo(req.getMainOrderNo());
        // The holder turns the content object into the stored form before the insert.
        addReq.setTaskContent(consumerHolder.serializeContent(req.getTaskContent()));
        // Relative lifetime becomes an absolute time: at now = 1,000,000 ms with expireIn
        // 604,800,000 the task expires at 605,800,000.
        addReq.setTaskExpireTime(System.currentTimeMillis() + req.getExpireIn());
        return this.taskDomain.insertTask(addReq);
    }

    public AsyncTask getTask(String taskId) {
        // An unknown id gives null, but a stored task whose domain has no handler raises an error.
        AsyncTaskVO task = this.taskDomain.getTask(taskId);
        if (task == null) {
            return null;
        }
        AsyncTaskHandlerHolder consumerHolder = this.getHandlerHolder(task.getTaskDomainCode());
        if (consumerHolder == null) {
            throw new ServiceError("Async task consumer[" + task.getTaskDomainCode() + "] not found.");
        }
        return newTaskInstance(consumerHolder, task);
    }

    private AsyncTaskInstance newTaskInstance(AsyncTaskHandlerHolder consumerHolder, AsyncTaskVO task) {
        return new AsyncTaskInstance(this, this.taskDomain, consumerHolder, task);
    }

    void executeTaskInstance(AsyncTaskInstance taskInstance) {
        this.taskMonitor.addTask(taskInstance);
    }

    List<AsyncTaskInstance> loadNoHeartbeatTasks() {
        // Cutoff is now minus HEARTBEAT_TIMEOUT minus another 22500 ms, so a stored task must have
        // been silent 22.5 s longer than the monitor's own timeout before it is reloaded.
        long expireTime = System.currentTimeMillis() - AsyncTaskInstance.HEARTBEAT_TIMEOUT - 22500L;
        List<AsyncTaskVO> taskList = this.taskDomain.queryNoHeartbeatTasks(expireTime);
        return CollUtil.toList(
            taskList, t->{
                AsyncTaskHandlerHolder consumerHolder = this.getHandlerHolder(t.getTaskDomainCode());
                // A record whose domain has no handler maps to null here instead of throwing, so
                // one such record does not stop the rest of the batch.
                return consumerHolder == null ? null : this.newTaskInstance(consumerHolder, t);
            }, true);
    }

    AsyncTaskListenerHolder[] getListenerHolders() {
        return this.listenerHolders;
    }

    void clearExpireTasks(long expireTime) {
        // Ids whose expiry is before expireTime are fetched first and then removed one call each.
        List<String> ids = this.taskDomain.queryExpireTaskIds(expireTime);
        CollUtil.foreach(ids, this.taskDomain::removeTask);
    }
}
