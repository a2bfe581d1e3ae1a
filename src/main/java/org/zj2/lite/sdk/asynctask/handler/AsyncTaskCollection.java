package org.zj2.lite.sdk.asynctask.handler;

import java.util.Collection;

import org.zj2.lite.sdk.asynctask.vo.AsyncTaskJobItemData;

/**
 * 异步任务捆绑接口(集合)
 */
public interface AsyncTaskCollection<T, D> {

    /**
     * 获取任务内容集合
     *
     * @param content 任务内容
     * @return
     */
    Collection<AsyncTaskJobItemData<D>> getItems(AsyncTaskContext<T> context, T content);

}
