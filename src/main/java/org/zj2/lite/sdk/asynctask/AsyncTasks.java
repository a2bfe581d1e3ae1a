/*
 * Static entry point for creating and querying async tasks. task(domain) returns a fluent
 * TaskRequest, and its add methods build an AsyncTaskReq, pass it to the Spring-managed
 * AsyncTaskManager and start the task that comes back. The manager is looked up through a
 * SpringBean reference; when none is available, adding returns null, getTask returns a no-op task
 * and existValidTask returns false.
 */
package org.zj2.lite.sdk.asynctask;

import org.apache.commons.lang3.StringUtils;
import org.zj2.lite.common.CodeEnum;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.zj2.lite.service.constant.HandleStatusEnum;
import org.zj2.lite.spring.SpringBean;

public class AsyncTasks {
    /**
     * Resolved on each get call, so these static methods can run before or without the manager
     * bean.
     */
    private static final SpringBean<AsyncTaskManager> MANAGER_REF = SpringBean.of(AsyncTaskManager.class);

    /**
     * Fluent builder; each setter returns this, and nothing is sent until an add method is called.
     */
    public static class TaskRequest {
        private final String taskDomainCode;
        private String taskLockKey;
        private String taskType;
        private String taskName;
        private Integer bizOrderType;
        private String bizOrderId;
        private String bizOrderNo;
        private Integer mainOrderType;
        private String mainOrderId;
        private String mainOrderNo;
        private Object taskContent;
        /**
         * Milliseconds; values below 1 are replaced with the default in buildReq.
         */
        private long expireIn;

        protected TaskRequest(String taskDomainCode) {
            this.taskDomainCode = taskDomainCode;
        }

        public TaskRequest taskLockKey(String taskLockKey) {
            this.taskLockKey = taskLockKey;
            return this;
        }

        public TaskRequest taskType(String taskType) {
            this.taskType = taskType;
            return this;
        }

        public TaskRequest taskName(String taskName) {
            this.taskName = taskName;
            return this;
        }

        public TaskRequest taskBizOrder(CodeEnum<Integer> orderType, String orderId, String orderNo) {
            // orderType is dereferenced here, so the enum overloads must not get null; use the
            // Integer overloads for a missing type.
            return this.taskBizOrder(orderType.getCode(), orderId, orderNo);
        }

        public TaskRequest taskBizOrder(Integer orderType, String orderId, String orderNo) {
            this.bizOrderType = orderType;
            this.bizOrderId = orderId;
            this.bizOrderNo = orderNo;
            return this;
        }

        public TaskRequest taskMainOrder(CodeEnum<Integer> orderType, String orderId, String orderNo) {
            return this.taskMainOrder(orderType.getCode(), orderId, orderNo);
        }

        public TaskRequest taskMainOrder(Integer orderType, String orderId, String orderNo) {
            this.mainOrderType = orderType;
            this.mainOrderId = orderId;
            this.mainOrderNo = orderNo;
            return this;
        }

        public TaskRequest taskContent(Object taskContent) {
            this.taskContent = taskContent;
            return this;
        }

        public TaskRequest taskExpireIn(long expireIn) {
            this.expireIn = expireIn;
            return this;
        }

        public String addTask() {
            return this.addTask(false);
        }

        public String addTaskIfAbsent() {
            return this.addTask(true);
        }

        /**
         * Returns the new task id, or null when there is no manager or when ifAbsent found a valid
         * task with the same lock key; a task is started only after its record is stored.
         */
        public String addTask(boolean ifAbsent) {
            // The request is built before the manager check, so content and fields are read even
            // when null is returned.
            AsyncTaskReq req = this.buildReq();
            AsyncTaskManager manager = MANAGER_REF.get();
            if (manager == null) {
                return null;
            }
            AsyncTask task = manager.addTask(req, ifAbsent);
            if (task != null) {
                task.start();
                return task.getTaskId();
            }
            return null;
        }

        private AsyncTaskReq buildReq() {
            AsyncTaskReq req = new AsyncTaskReq();
            req.setTaskDomainCode(this.taskDomainCode);
            req.setTaskLockKey(this.taskLockKey);
            req.setTaskType(this.taskType);
            req.setTaskName(this.taskName);
            req.setBizOrderType(bizOrderType);
            req.setBizOrderId(bizOrderId);
            req.setBizOrderNo(bizOrderNo);
            // The main order falls back to the business order only when all three main-order
            // fields are empty; setting just mainOrderNo keeps the main order and leaves its type
            // and id null.
            if (this.mainOrderType == null && StringUtils.isEmpty(this.mainOrderId)
                && StringUtils.isEmpty(this.mainOrderNo)) {
                req.setMainOrderType(this.bizOrderType);
                req.setMainOrderId(this.bizOrderId);
                req.setMainOrderNo(this.bizOrderNo);
            } else {
                req.setMainOrderType(mainOrderType);
                req.setMainOrderId(mainOrderId);
                req.setMainOrderNo(mainOrderNo);
            }
            req.setTaskContent(this.taskContent);
            // no explicit expiry: default to 7 days
            req.setExpireIn(this.expireIn < 1L ? 604800000L : this.expireIn);
            return req;
        }
    }

    public static TaskRequest task(String taskDomainCode) {
        return new TaskRequest(taskDomainCode);
    }

    public static AsyncTask getTask(String taskId) {
        AsyncTaskManager manager = MANAGER_REF.get();
        // A missing manager gives the no-op task, while a known manager with an unknown id can
        // give null.
        return manager == null ? NoneAsyncTask.INSTANCE : manager.getTask(taskId);
    }

    public static boolean existValidTask(String taskLockKey) {
        AsyncTaskManager manager = MANAGER_REF.get();
        return manager != null && manager.existValidTask(taskLockKey);
    }

    /**
     * Every operation reports failure: id and result are null, start, retry and cancel return
     * false, and status is CANCELED.
     */
    private static final class NoneAsyncTask implements AsyncTask {
        static final AsyncTask INSTANCE = new NoneAsyncTask();

        @Override
        public String getTaskId() {
            return null;
        }

        @Override
        public boolean start() {
            return false;
        }

        @Override
        public boolean retry() {
            return false;
        }

        @Override
        public boolean cancel() {
            return false;
        }

        @Override
        public HandleStatusEnum getStatus() {
            return HandleStatusEnum.CANCELED;
        }

        @Override
        public AsyncTaskResult getResult() {
            return null;
        }
    }
}
