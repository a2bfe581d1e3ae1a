package org.zj2.lite.sdk.asynctask;

/**
 * Runnable that AsyncTaskInstance.startJob submits to the handler's thread pool.
 */
interface AsyncTaskJob extends Runnable {

    /**
     * asyncTask getTaskId
     */
    String getTaskId();

    /**
     * async task job id
     */
    String getTaskJobId();

}
