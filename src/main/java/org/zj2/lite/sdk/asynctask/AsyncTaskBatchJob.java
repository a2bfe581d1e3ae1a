/*
 * Splits one job into items and runs them on the job thread or on the handler's batch thread pool.
 * An AsyncTaskCollection returns all of its items in one call. An AsyncTaskBundle is queried page
 * by page, with an optional total count fetched first. Each item reports back through
 * onJobItemCompleted, which raises the shared counters and pushes a progress write. complete waits
 * until completed items reach the number handed out, or until two hours pass, and only then hands
 * the outcome to the base class.
 */
package org.zj2.lite.sdk.asynctask;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import org.zj2.lite.sdk.asynctask.handler.AsyncTaskBundle;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskCollection;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskHandler;
import org.zj2.lite.sdk.asynctask.vo.AsyncJobProcessReq;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskJobItemData;
import org.zj2.lite.service.constant.HandleStatusEnum;

/**
 * 批量任务
 *
 * @param <T> 任务内容类
 * @param <D> 任务数据类
 */
class AsyncTaskBatchJob<T, D> extends AbstractAsyncTaskJob<T> {

    /**
     * The field updaters give atomic increments on the inherited volatile counters, so the base
     * getters stay plain reads.
     */
    private static final AtomicIntegerFieldUpdater<AbstractAsyncTaskJob> CURRENT_PROCESS_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(AbstractAsyncTaskJob.class, "currentProcessValue");
    private static final AtomicIntegerFieldUpdater<AbstractAsyncTaskJob> SUCCESS_COUNT_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(AbstractAsyncTaskJob.class, "successCountValue");
    private static final AtomicIntegerFieldUpdater<AbstractAsyncTaskJob> FAILURE_COUNT_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(AbstractAsyncTaskJob.class, "failureCountValue");
    private static final AtomicIntegerFieldUpdater<AsyncTaskBatchJob> JOB_ITEM_COUNT_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(AsyncTaskBatchJob.class, "jobItemCount");
    private static final AtomicIntegerFieldUpdater<AsyncTaskBatchJob> STATE_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(AsyncTaskBatchJob.class, "state");
    /**
     * state moves only forward, INIT to WAIT_COMPLETE to COMPLETED.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_WAIT_COMPLETE = 1;
    private static final int STATE_COMPLETED = 2;
    /**
     * 分页大小
     */
    protected final int pageSize;
    /**
     * 页码
     */
    private int pageNumber;

    /**
     * Holds the current page and stays null until the first load; loadItemBundle uses that to
     * fetch the total count only once.
     */
    private Iterator<AsyncTaskJobItemData<D>> jobItemIterator = null;
    /**
     * 总数量
     */
    protected int totalItemCount = 0;
    /**
     * 已查询数量
     */
    protected int queryItemCount = 0;
    /**
     * 任务项Job个数
     */
    protected volatile int jobItemCount = 0;
    /**
     * 是否还有下一页数据
     */
    protected boolean nextPage;
    /**
     * 任务状态
     */
    protected volatile int state = STATE_INIT;


    //构造器
    public AsyncTaskBatchJob(AsyncTaskInstance taskInstance) {
        //不是单例任务
        super(taskInstance, false);
        //获取任务处理器
        AsyncTaskHandler handler = taskInstance.getHandlerHolder().getHandler();
        // A bundle is paged from page 0, and a collection is loaded once. Any other handler has no
        // items, so doExecute does nothing.
        if (handler instanceof AsyncTaskBundle) {
            // The page size is both the query size and the full-page test in loadItemBundle.
            this.pageSize = ((AsyncTaskBundle) handler).getPageSize();
            this.pageNumber = 0;
            this.nextPage = true;
        } else if (handler instanceof AsyncTaskCollection) {
            this.pageSize = -1;
            this.pageNumber = -1;
            this.nextPage = true;
        } else {
            this.pageSize = -1;
            this.pageNumber = -1;
            this.nextPage = false;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void doExecute() throws Throwable {
        //获取批量任务项执行线程池
        //如果返回空，则在当前Job线程中执行
        Executor executor = taskInstance.getHandlerHolder().getBatchThreadPool();
        // Items given to the executor run while further pages are still being loaded here;
        // completion is awaited later, in complete.
        while (hasNextJobItem()) {
            //下一个任务项
            AsyncTaskJobItem<T, D> item = this.nextJobItem();
            if (item != null) {
                if (executor == null) {
                    //在当前线程执行
                    this.executeItem(item);
                } else {
                    //在批量任务项线程池中执行
                    executor.execute(item);
                }
            }
        }
    }

    public boolean hasNextJobItem() {
        // A load happens only when the current page is used up and nextPage is set. A collection
        // load clears nextPage, so a collection is loaded once.
        boolean hasNext = jobItemIterator != null && jobItemIterator.hasNext();
        if (!hasNext && this.nextPage) {
            AsyncTaskHandler handler = taskInstance.getHandlerHolder().getHandler();
            if (handler instanceof AsyncTaskCollection) {
                this.loadItemCollection((AsyncTaskCollection) handler);
            } else if (handler instanceof AsyncTaskBundle) {
                this.loadItemBundle((AsyncTaskBundle) handler);
            }
            hasNext = jobItemIterator != null && jobItemIterator.hasNext();
        }
        return hasNext;
    }

    public AsyncTaskJobItem<T, D> nextJobItem() {
        if (this.hasNextJobItem()) {
            AsyncTaskJobItemData<D> item = jobItemIterator.next();
            // getAndIncrement numbers the items from 0, so jobItemCount ends as the number of
            // items handed out, which waitForAllCompleted compares with the completed ones.
            int jobItemIdx = JOB_ITEM_COUNT_UPDATER.getAndIncrement(this);
            return new AsyncTaskJobItem<>(this, jobItemIdx, item);
        }
        return null;
    }

    private void loadItemCollection(AsyncTaskCollection<T, D> collection) {
        Collection<AsyncTaskJobItemData<D>> jobItems = collection.getItems(this, taskContent);
        int size = jobItems == null ? 0 : jobItems.size();
        // A null collection acts as empty. For example, 25 items make the total, the queried count
        // and the total progress all 25.
        this.jobItemIterator = jobItems == null ? Collections.emptyIterator() : jobItems.iterator();
        this.totalItemCount = size;
        this.queryItemCount = size;
        this.nextPage = false;
        super.setTotalProcess(size);
    }

    private void loadItemBundle(AsyncTaskBundle<T, D> bundle) {
        if (this.jobItemIterator == null) {
            Long totalCount = bundle.getTotalItemCount(this, taskContent);
            // A null total becomes -1, and only a positive total is reported as the total
            // progress.
            this.totalItemCount = totalCount == null ? -1 : totalCount.intValue();
            if (this.totalItemCount > 0) {
                //设置总进度数
                super.setTotalProcess(this.totalItemCount);
            }
        }
        Collection<AsyncTaskJobItemData<D>> jobItems = bundle.queryItems(this, taskContent, pageNumber, pageSize);
        int size = jobItems == null ? 0 : jobItems.size();
        this.jobItemIterator = jobItems == null ? Collections.emptyIterator() : jobItems.iterator();
        this.queryItemCount += size;
        // Paging continues while a page comes back full or the known total is not yet reached.
        // With pageSize 10 and a total of 25, the pages give 10, 10 and 5, so queryItemCount goes
        // 10, 20, 25 and the third page ends it. With no total, a last page of exactly 10 causes
        // one more query, which returns 0.
        this.nextPage = size >= pageSize || (totalItemCount > 0 && queryItemCount < totalItemCount);
        this.pageNumber++;
        // Without a positive total, the total progress grows page by page to the count queried so
        // far.
        if (this.totalItemCount < 1) {
            //设置总进度数
            super.setTotalProcess(this.queryItemCount);
        }
    }

    /**
     * Synchronized, so that each count and the queueing of the write that carries it are one step
     * and the writes are queued in the order of the counts.
     */
    public synchronized void onJobItemCompleted(AsyncTaskJobItem<T, D> jobItem, HandleStatusEnum status, String handleRemark) {
        // Every completion raises current progress, and either success or failure also goes up;
        // any status other than OK counts as a failure.
        int current = CURRENT_PROCESS_UPDATER.incrementAndGet(this);
        AsyncJobProcessReq process = new AsyncJobProcessReq().setTaskId(jobItem.getTaskId())
                .setTaskJobId(jobItem.getTaskJobId())
                .setCurrentProcess(current)
                .setProcessRemark(handleRemark);
        if (status == HandleStatusEnum.OK) {
            //成功计数
            process.setSuccessCount(SUCCESS_COUNT_UPDATER.incrementAndGet(this));
        } else {
            //失败计数
            process.setFailureCount(FAILURE_COUNT_UPDATER.incrementAndGet(this));
        }
        super.updateProgress(process);
        // The waiter is woken only after complete has switched the state to WAIT_COMPLETE; before
        // that, waitForAllCompleted checks the counts itself.
        if (state == STATE_WAIT_COMPLETE && current >= jobItemCount) {
            //所有任务项完成
            this.allCompleted();
        }
    }

    public int getTotalItemCount() {
        // Gives the reported total when it is positive, otherwise the number queried so far.
        return this.totalItemCount > 0 ? this.totalItemCount : this.queryItemCount;
    }

    protected void executeItem(AsyncTaskJobItem<T, D> itemInstance) {
        itemInstance.run();
    }

    @Override
    protected void complete(Throwable error) {
        // The plain read skips the CAS once past INIT, and the CAS lets only one caller wait and
        // finish the job.
        if (state == STATE_INIT && STATE_UPDATER.compareAndSet(this, STATE_INIT, STATE_WAIT_COMPLETE)) {
            //等待所有的批量任务项完成
            this.waitForAllCompleted();
            STATE_UPDATER.set(this, STATE_COMPLETED);
            //当前任务Job结束
            super.complete(error);
        }
    }

    private void allCompleted() {
        // Wakes the thread in waitForAllCompleted, which waits on this same monitor.
        synchronized (this) {
            //所有的任务项执行完成
            this.notify();
        }
    }

    private void waitForAllCompleted() {
        // The wait gives up after 2 hours (7,200,000 ms) even while items still run. Each wait
        // lasts at most 1 s, so a missed notify costs at most a second. An interrupt also ends the
        // wait, and the job is completed either way.
        long expireTime = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
        while (currentProcessValue < jobItemCount && System.currentTimeMillis() < expireTime) {
            try {
                synchronized (this) {
                    this.wait(1000);
                }
            } catch (InterruptedException ignored) {
                break;
            }
        }
    }

}
