/*
 * Every day at 05:30, after the stagger from AsyncUtil, asks AsyncTaskManager to clear the tasks
 * older than 30 days.
 */
package org.zj2.lite.sdk.asynctask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.zj2.lite.util.AsyncUtil;

/**
 * 异步任务清理
 *
 */
@Component
class AsyncTaskClearJob {
    private static final long EXPIRE_DAYS = 30;

    //异步任务管理器
    @Autowired
    private AsyncTaskManager asyncTaskManager;

    /**
     * 清理过期任务，只保留30天数据
     */
    @Scheduled(cron = "0 30 5 * * ?")
    public void clearExpireTask() {
        //随机延迟，错开开始时间
        AsyncUtil.randomStagger();
        // 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms; EXPIRE_DAYS is a long, so the product does
        // not overflow int.
        long expireTime = System.currentTimeMillis() - EXPIRE_DAYS * 24 * 60 * 60 * 1000;
        asyncTaskManager.clearExpireTasks(expireTime);
    }

}
