/*
 * Unchecked exception with a message, for rule violations that callers need not declare.
 */
package com.yn.channel.common.exception;

/**
 * 业务异常
 */
public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }
}
