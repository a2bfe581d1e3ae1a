/*
 * Wraps one task handler together with the settings read from its AsyncTaskReference annotation:
 * domains, task type, the executors for jobs and job items, and a lock time. The static factory
 * finds the handler's real class behind any Spring proxy and reads the annotation. The private
 * constructor first works out which optional roles the handler itself implements (Supportable,
 * serializer, deserializer), and the factory then fills the remaining fields. Task content goes
 * through serializeContent when stored and deserializeContent when read back, using the handler's
 * own codec when it has one and JSON otherwise.
 */
package org.zj2.lite.sdk.asynctask;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.ReflectionKit;

import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.aop.support.AopUtils;
import org.zj2.lite.common.Supportable;
import org.zj2.lite.common.util.CollUtil;
import org.zj2.lite.sdk.asynctask.handler.AsyncBatchTaskHandler;
import org.zj2.lite.sdk.asynctask.handler.AsyncContentDeserializer;
import org.zj2.lite.sdk.asynctask.handler.AsyncContentSerializer;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskHandler;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;
import org.zj2.lite.util.AsyncUtil;

class AsyncTaskHandlerHolder implements Supportable<String> {

    private final Supportable supportable;
    private final AsyncContentSerializer serializer;
    private final AsyncContentDeserializer deserializer;
    private final AsyncTaskHandler handler;
    private final Class<?> taskContentType;

    private String[] domains;
    private String taskType;
    private Executor threadPool;
    private Executor batchThreadPool;
    private long lockTime;

    /**
     * Returns null when the target class has no annotation, so callers must skip such handlers.
     * AopUtils.getTargetClass lets an annotation on the proxied bean class still be found.
     */
    public static AsyncTaskHandlerHolder of(AsyncTaskHandler handler, Map<String, Executor> executorMap) {
        Class<?> handlerType = AopUtils.getTargetClass(handler);
        AsyncTaskReference annotation = handlerType.getAnnotation(AsyncTaskReference.class);
        if (annotation == null) {
            return null;
        }
        AsyncTaskHandlerHolder holder = new AsyncTaskHandlerHolder(handlerType, handler);
        holder.domains = annotation.domain();
        holder.taskType = annotation.taskType();
        holder.threadPool = getExecutor(executorMap, annotation.jobThreadPool());
        // An empty jobItemThreadPool name leaves batchThreadPool null instead of falling back to
        // the default executor, unlike jobThreadPool.
        holder.batchThreadPool = StringUtils.isEmpty(annotation.jobItemThreadPool()) ? null : getExecutor(executorMap, annotation.jobItemThreadPool());
        // lockTime has a floor of four heartbeat timeouts. HEARTBEAT_TIMEOUT is 45000 ms, so any
        // annotation value below 180000 becomes 180000.
        holder.lockTime = Math.max(annotation.lockTime(), AsyncTaskInstance.HEARTBEAT_TIMEOUT * 4);
        return holder;
    }

    /**
     * Falls back to AsyncUtil's shared executor when the map is empty, when the key is empty or
     * equals "DEFAULT" in any letter case, or when the key is not in the map. An unknown pool name
     * therefore does not fail but uses the default.
     */
    private static Executor getExecutor(Map<String, Executor> executorMap, String key) {
        if (CollUtil.isEmpty(executorMap) || StringUtils.isEmpty(key) || StringUtils.equalsIgnoreCase(key, "DEFAULT")) {
            return AsyncUtil.getExecutor();
        }
        Executor executor = executorMap.get(key);
        return executor == null ? AsyncUtil.getExecutor() : executor;
    }

    /**
     * Reads the first generic type argument the handler class supplies to AsyncTaskSingleHandler
     * or AsyncBatchTaskHandler, checked in that order. Returns null if the handler implements
     * neither.
     */
    private static Class<?> getTaskContentType(Class<?> handlerType) {
        if (AsyncTaskSingleHandler.class.isAssignableFrom(handlerType)) {
            return ReflectionKit.getSuperClassGenericType(handlerType, AsyncTaskSingleHandler.class, 0);
        }
        if (AsyncBatchTaskHandler.class.isAssignableFrom(handlerType)) {
            return ReflectionKit.getSuperClassGenericType(handlerType, AsyncBatchTaskHandler.class, 0);
        }
        return null;
    }

    private AsyncTaskHandlerHolder(Class<?> handlerType, AsyncTaskHandler handler) {
        this.handler = handler;
        this.supportable = handler instanceof Supportable ? (Supportable) handler : null;
        this.serializer = handler instanceof AsyncContentSerializer ? (AsyncContentSerializer) handler : null;
        this.deserializer = handler instanceof AsyncContentDeserializer ? (AsyncContentDeserializer) handler : null;
        // The content type is resolved only when the handler has no deserializer of its own,
        // because deserializeContent never consults it otherwise.
        this.taskContentType = deserializer == null ? getTaskContentType(handlerType) : null;
    }

    @Override
    public boolean supports(final String domain) {
        // A handler that implements Supportable decides alone, and the annotation domains are then
        // ignored.
        if (supportable != null) {
            return supportable.supports(domain);
        }
        // Matching is case-insensitive. With no domains configured, this holder supports nothing.
        if (domains != null && domains.length > 0) {
            for (String d : domains) {
                if (StringUtils.equalsIgnoreCase(d, domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null content stays null, and the handler's own serializer takes precedence over the shared
     * default.
     */
    public String serializeContent(Object taskContent) {
        if (taskContent == null) {
            return null;
        }
        if (serializer != null) {
            return serializer.serialize(taskContent);
        }
        return AsyncContentSerializer.defaultSerialize(taskContent);
    }

    /**
     * Empty or null text yields null. Without a deserializer, a String content type returns the
     * text untouched and a missing content type returns null. Any other type is parsed with
     * fastjson, so {"a":1} becomes an instance of the handler's declared content class.
     */
    public Object deserializeContent(String taskContent) {
        if (StringUtils.isEmpty(taskContent)) {
            return null;
        }
        if (deserializer != null) {
            return deserializer.deserialize(taskContent);
        }
        if (taskContentType == null) {
            return null;
        } else if (taskContentType == String.class) {
            return taskContent;
        }
        return JSON.parseObject(taskContent, taskContentType);
    }

    public Supportable getSupportable() {
        return supportable;
    }

    public AsyncContentSerializer getSerializer() {
        return serializer;
    }

    public AsyncContentDeserializer getDeserializer() {
        return deserializer;
    }

    public AsyncTaskHandler getHandler() {
        return handler;
    }

    public Class<?> getTaskContentType() {
        return taskContentType;
    }

    public String[] getDomains() {
        return domains;
    }

    public String getTaskType() {
        return taskType;
    }

    public Executor getThreadPool() {
        return threadPool;
    }

    public Executor getBatchThreadPool() {
        return batchThreadPool;
    }

    public long getLockTime() {
        return lockTime;
    }
}
