package org.zj2.lite.sdk.asynctask;

import org.zj2.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.zj2.lite.service.constant.HandleStatusEnum;

/**
 * A handle to one asynchronous task: start, retry and cancel report success as a boolean, and
 * status and result can be read.
 */
public interface AsyncTask {

    /**
     * 获取任务ID
     *
     * @return 任务ID
     */
    String getTaskId();

    /**
     * 启动任务
     *
     * @return 是否启动成功
     */
    boolean start();

    /**
     * 重试任务
     *
     * @return 是否重试成功
     */
    boolean retry();

    /**
     * 取消任务
     *
     * @return 任务是否被取消
     */
    boolean cancel();

    /**
     * 获取任务状态
     *
     * @return 任务状态
     */
    HandleStatusEnum getStatus();

    /**
     * 获取任务结果
     *
     * @return 任务结果
     */
    AsyncTaskResult getResult();

}
