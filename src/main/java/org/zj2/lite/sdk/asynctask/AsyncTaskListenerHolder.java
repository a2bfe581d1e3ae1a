/*
 * Wraps a task listener so that it is called only for task domains it accepts and so that its
 * exceptions never reach the caller. Domains come from an optional AsyncTaskReference annotation
 * on the real class behind any Spring proxy. If the listener implements Supportable itself, that
 * decides instead. Each event method checks supports against the context's domain code, then
 * forwards the call inside a try block that logs and swallows any Throwable.
 */
package org.zj2.lite.sdk.asynctask;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.zj2.lite.common.Supportable;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskContext;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskListener;
import org.zj2.lite.service.constant.HandleStatusEnum;

class AsyncTaskListenerHolder implements Supportable<String>, AsyncTaskListener {

    private static final Logger log = LoggerFactory.getLogger(AsyncTaskListenerHolder.class);

    private final AsyncTaskListener listener;
    private final Supportable supportable;
    private String[] domains;

    /**
     * Unlike the handler holder, a missing annotation still yields a holder, and domains simply
     * stay null.
     */
    public static AsyncTaskListenerHolder of(AsyncTaskListener listener) {
        AsyncTaskListenerHolder holder = new AsyncTaskListenerHolder(listener);
        Class<?> consumerType = AopUtils.getTargetClass(listener);
        AsyncTaskReference annotation = consumerType.getAnnotation(AsyncTaskReference.class);
        if (annotation != null) {
            holder.domains = annotation.domain();
        }
        return holder;
    }

    private AsyncTaskListenerHolder(AsyncTaskListener listener) {
        this.listener = listener;
        this.supportable = listener instanceof Supportable ? (Supportable) listener : null;
    }

    /**
     * With configured domains, matching is case-insensitive; for example, domains {"order"} accept
     * "ORDER" but not "pay". With no annotation or an empty domain array, the listener receives
     * every domain.
     */
    @Override
    public boolean supports(String domain) {
        if (supportable != null) {
            return supportable.supports(domain);
        }
        if (domains != null && domains.length > 0) {
            for (String d : domains) {
                if (StringUtils.equalsIgnoreCase(d, domain)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * A listener failure is logged with the task id and not rethrown, so it cannot propagate into
     * the code that fires the event.
     */
    @Override
    public void onStart(AsyncTaskContext<?> context) {
        if (supports(context.getTaskDomainCode())) {
            try {
                listener.onStart(context);
            } catch (Throwable e) {
                log.error("AsyncTaskListener-onStart error:" + context.getTaskId(), e);
            }
        }
    }

    @Override
    public void onProcess(AsyncTaskContext<?> context, int totalProcess, int currentProcess, int successCount, int failureCount) {
        // Progress numbers are forwarded unchanged under the same domain check.
        if (supports(context.getTaskDomainCode())) {
            try {
                listener.onProcess(context, totalProcess, currentProcess, successCount, failureCount);
            } catch (Throwable e) {
                log.error("AsyncTaskListener-onProcess error:" + context.getTaskId(), e);
            }
        }
    }

    /**
     * The final status is forwarded under the same domain check and error handling.
     */
    @Override
    public void onCompleted(AsyncTaskContext<?> context, HandleStatusEnum status) {
        if (supports(context.getTaskDomainCode())) {
            try {
                listener.onCompleted(context, status);
            } catch (Throwable e) {
                log.error("AsyncTaskListener-onCompleted error:" + context.getTaskId(), e);
            }
        }
    }

    public AsyncTaskListener getListener() {
        return listener;
    }

    public Supportable getSupportable() {
        return supportable;
    }

    public String[] getDomains() {
        return domains;
    }
}
