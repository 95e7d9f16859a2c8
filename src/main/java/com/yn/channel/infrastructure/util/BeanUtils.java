package com.yn.channel.infrastructure.util;

import com.alibaba.fastjson.JSON;

/**
 * 属性复制
 */
public class BeanUtils {

    /**
     * 浅复制同名属性, ignoreProperties 中的属性不复制
     */
    public static void copyProperties(Object source, Object target, String... ignoreProperties) {
        org.springframework.beans.BeanUtils.copyProperties(source, target, ignoreProperties);
    }

    /**
     * 深复制同名属性: 集合和嵌套对象复制为新的实例, 不与 source 共享; source 没有的属性保持不变
     */
    public static void deepClone(Object source, Object target) {
        Object clone = JSON.parseObject(JSON.toJSONString(source), source.getClass());
        copyProperties(clone, target);
    }
}
