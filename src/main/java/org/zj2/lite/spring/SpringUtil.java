package org.zj2.lite.spring;

import java.util.Collections;
import java.util.Map;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 静态访问当前的 ApplicationContext.
 * As a BeanFactoryPostProcessor it is created, and so holds the context, before any ordinary
 * singleton is initialised, so beans may call it from afterPropertiesSet.
 */
@Component
public class SpringUtil implements ApplicationContextAware, BeanFactoryPostProcessor {
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        SpringUtil.context = applicationContext;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
    }

    public static <T> Map<String, T> getBeansOfType(Class<T> type) {
        return context == null ? Collections.emptyMap() : context.getBeansOfType(type);
    }

    /**
     * 没有该类型的 bean 时返回 null
     */
    public static <T> T getBean(Class<T> type) {
        return context == null ? null : context.getBeanProvider(type).getIfAvailable();
    }
}
