/*
 * Static wrappers that send info and error messages to one shared SLF4J logger.
 */
package com.yn.channel.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志
 */
public class LogUtils {

    /**
     * Named by a fixed string rather than a class, so every caller logs under the same category.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("com.yn.channel");

    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void error(String message) {
        LOGGER.error(message);
    }
}
