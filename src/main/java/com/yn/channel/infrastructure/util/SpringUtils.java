/*
 * Exposes the Spring Environment through a static field so static code can read configuration.
 * Spring hands the Environment in through setEnvironment, and postProcessBeanFactory does nothing.
 */
package com.yn.channel.infrastructure.util;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Spring 工具类
 * 作为 BeanFactoryPostProcessor 先于其他 bean 创建,其他 bean 创建时即可读取配置
 */
@Component
public class SpringUtils implements BeanFactoryPostProcessor, EnvironmentAware {

    /**
     * Null until Spring calls setEnvironment, so getApplicationName throws NullPointerException
     * before that.
     */
    private static Environment environment;

    @Override
    public void setEnvironment(Environment environment) {
        SpringUtils.environment = environment;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    }

    /**
     * @return spring.application.name
     */
    public static String getApplicationName() {
        return environment.getProperty("spring.application.name");
    }
}
