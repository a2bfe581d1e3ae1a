/*
 * Holds the per-run state of an async task. Task identity and info are read from the shared
 * AsyncTaskInstance, and attributes are kept in a string-keyed map. The handle status, result and
 * remark are set by handler code, and clearResult resets all three. complete turns any thrown
 * error into that status and remark, then passes the final values to the subclass hook complete0,
 * which decides where they are written.
 */
package org.zj2.lite.sdk.asynctask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zj2.lite.common.entity.result.ServiceError;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskContext;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskVO;
import org.zj2.lite.service.constant.HandleStatusEnum;

/**
 * 异步任务上下文基类
 *
 * @param <T> 任务内容类
 */
abstract class AbstractAsyncTaskContext<T> implements AsyncTaskContext<T> {

    /**
     * The logger is created for AsyncTaskJob, so contexts and jobs log under that one category.
     */
    protected static final Logger log = LoggerFactory.getLogger(AsyncTaskJob.class);

    protected final AsyncTaskInstance taskInstance;
    protected final Map<String, Object> attrs;
    protected HandleStatusEnum handleStatus;
    protected Object handleResult;
    protected String handleRemark;


    /**
     * With no map given, a new ConcurrentHashMap is used; that map rejects null keys and values,
     * so setAttr(key, null) throws in that case.
     */
    protected AbstractAsyncTaskContext(AsyncTaskInstance taskInstance) {
        this(taskInstance, null);
    }

    //构造器
    protected AbstractAsyncTaskContext(AsyncTaskInstance taskInstance, Map<String, Object> attrs) {
        this.taskInstance = taskInstance;
        //任务属性
        this.attrs = attrs == null ? new ConcurrentHashMap<>() : attrs;
    }


    @Override
    public String getTaskId() {
        return taskInstance.getTaskId();
    }

    @Override
    public String getTaskDomainCode() {
        return taskInstance.getTaskDomainCode();
    }

    @Override
    public AsyncTaskVO getTaskInfo() {
        return taskInstance.getTaskInfo();
    }

    @Override
    public void clearResult() {
        this.handleStatus = null;
        this.handleResult = null;
        this.handleRemark = null;
    }

    @Override
    public void setHandleResult(Object result) {
        this.handleResult = result;
    }

    @Override
    public void setHandleStatus(HandleStatusEnum status) {
        // Null and the still-running statuses HANDLING and WAIT_HANDLE are stored as OK, so only a
        // finished outcome is recorded; e.g. setHandleStatus(null) leaves OK.
        this.handleStatus = (status == null || status == HandleStatusEnum.HANDLING || status == HandleStatusEnum.WAIT_HANDLE)
                ? HandleStatusEnum.OK : status;
    }

    @Override
    public void setHandleRemark(String remark) {
        this.handleRemark = remark;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E> E getAttr(String key) {
        // The cast is unchecked, so a type mismatch shows up as a ClassCastException where the
        // caller assigns the value, not here.
        return (E) attrs.get(key);
    }

    @Override
    public void setAttr(String key, Object value) {
        attrs.put(key, value);
    }

    /**
     * 结束任务
     */
    protected void complete(Throwable error) {
        // A ServiceError counts as an expected FAILURE and is not logged; any other throwable is
        // an ERROR and is logged with its stack trace. Either way the error message replaces the
        // handler's remark. Without an error, a status the handler set is kept and a missing one
        // becomes OK.
        if (error != null) {
            if (error instanceof ServiceError) {
                this.handleStatus = HandleStatusEnum.FAILURE;
            } else {
                //执行异常
                this.handleStatus = HandleStatusEnum.ERROR;
                log.error("任务执行异常", error);
            }
            this.handleRemark = error.getMessage();
        } else if (this.handleStatus == null) {
            this.handleStatus = HandleStatusEnum.OK;
        }
        this.complete0(handleStatus, handleRemark, handleResult);
    }


    protected abstract void complete0(HandleStatusEnum handleStatus, String handleRemark, Object handleResult);


    public AsyncTaskInstance getTaskInstance() {
        return taskInstance;
    }

}
