package com.yn.channel.common.exception;

/**
 * 对象不存在
 */
public class ObjectNotFoundException extends RuntimeException {
}
