package org.zj2.lite.sdk.asynctask.domain;

import java.util.List;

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

/**
 * 异步任务领域服务接口
 */
public interface AsyncTaskDomain {

    /**
     * 是否存在可用任务(未完成 && 未取消 && 可运行)
     *
     * @param taskLockKey 任务锁key
     * @return true:存在;false:不存在;
     */
    boolean existValidTask(String taskLockKey);

    /**
     * 添加异步任务
     *
     * @param req
     * @return
     */
    AsyncTaskVO insertTask(AsyncTaskInsertReq req);

    /**
     * -1 不存在
     *
     * @param taskId
     * @return
     */
    Integer getTaskStatus(String taskId);

    /**
     * 任务已完成返回,否则返回 null
     *
     * @param taskId
     * @return
     */
    AsyncTaskResult getTaskResult(String taskId);

    /**
     * 查询任务
     *
     * @param taskId 任务id
     * @return
     */
    AsyncTaskVO getTask(String taskId);

    /**
     * 查询当前没有上报心跳的任务
     *
     * @param heartbeatTime 心跳早于此时刻(毫秒)的任务
     * @return
     */
    List<AsyncTaskVO> queryNoHeartbeatTasks(long heartbeatTime);

    /**
     * 查询过期任务id
     *
     * @param expireTime 失效时间早于此时刻(毫秒)的任务
     * @return
     */
    List<String> queryExpireTaskIds(long expireTime);

    /**
     * 重置任务状态和进度
     *
     * @param req
     * @return true:重置成功;false:重置失败;
     */
    boolean reset(AsyncTaskResetReq req);

    /**
     * 更新任务心跳
     *
     * @param taskId         任务id
     * @param taskServer     任务服务器
     * @param heartbeat      心跳时间
     * @param nextVersion    新版本号
     * @param currentVersion 当前版本号
     * @return true:更新成功;false:更新失败;
     */
    boolean updateHeartbeat(String taskId, String taskServer, long heartbeat, long nextVersion, long currentVersion);

    /**
     * 取消任务
     *
     * @param taskId 任务id
     * @return true:取消成功;false:取消失败;
     */
    boolean cancelTask(String taskId);

    /**
     * 删除任务
     *
     * @param taskId 任务id
     */
    void removeTask(String taskId);

    /**
     * 创建作业
     *
     * @param req
     * @return
     */
    AsyncTaskJobVO insertJob(AsyncJobInsertReq req);

    /**
     * 更新作业进度
     *
     * @param req
     */
    void updateJobProcess(AsyncJobProcessReq req);

    /**
     * 更新作业结果
     *
     * @param req
     */
    void updateJobResult(AsyncJobCompleteReq req);

    /**
     * 创建作业项
     *
     * @param req
     */
    void insertJobItem(AsyncJobItemInsertReq req);

    /**
     * 更新作业项结果
     *
     * @param req
     */
    void updateJobItemResult(AsyncJobItemCompleteReq req);

}
