/*
 * Meta-annotated with @Component so annotated handler classes are picked up by component scanning;
 * it carries the domain codes and the thread-pool and lock-time settings.
 */
package org.zj2.lite.sdk.asynctask;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 引用任务处理器
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface AsyncTaskReference {
    String[] domain();
    String taskType() default "";
    String jobThreadPool() default "DEFAULT";
    String jobItemThreadPool() default "";
    long lockTime() default 300000L;
}
