/*
 * Identifies the running instance by the JVM runtime name, fixed at class load, and reads the
 * service name from the Spring Environment looked up on each call.
 */
package org.zj2.lite.util;

import java.lang.management.ManagementFactory;

import org.springframework.core.env.Environment;
import org.zj2.lite.spring.SpringBean;

/**
 * 当前服务实例信息
 */
public class ServiceInfo {
    /**
     * pid@host, 标识当前运行的实例
     */
    private static final String SERVER_ID = ManagementFactory.getRuntimeMXBean().getName();
    private static final SpringBean<Environment> ENVIRONMENT = SpringBean.of(Environment.class);

    public static String serverId() {
        return SERVER_ID;
    }

    /**
     * spring.application.name
     */
    public static String serviceName() {
        Environment environment = ENVIRONMENT.get();
        // Null when no Environment bean is available or the property is unset.
        return environment == null ? null : environment.getProperty("spring.application.name");
    }
}
