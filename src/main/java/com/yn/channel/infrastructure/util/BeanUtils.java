/*
 * Copies same-named bean properties between objects by reflection, checking generic types before
 * each write. The aggregates use copyProperties to build events from commands; deepClone first
 * round-trips the source through fastjson JSON text, then reuses copyProperties.
 */
package com.yn.channel.infrastructure.util;

import com.alibaba.fastjson.JSON;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.FatalBeanException;
import org.springframework.core.ResolvableType;

/**
 * 属性复制
 */
public class BeanUtils {

    /**
     * 浅复制同名属性, ignoreProperties 中的属性不复制;
     * 泛型不相容的属性(如 Set&lt;String&gt; 与 Set&lt;RoleEntry&gt;)也不复制
     */
    public static void copyProperties(Object source, Object target, String... ignoreProperties) {
        List<String> ignoreList = Arrays.asList(ignoreProperties);
        for (PropertyDescriptor targetPd : org.springframework.beans.BeanUtils.getPropertyDescriptors(target.getClass())) {
            Method writeMethod = targetPd.getWriteMethod();
            // The read-only "class" property has no setter, so it is skipped here.
            if (writeMethod == null || ignoreList.contains(targetPd.getName())) {
                continue;
            }
            PropertyDescriptor sourcePd = org.springframework.beans.BeanUtils.getPropertyDescriptor(source.getClass(), targetPd.getName());
            // A source lacking this property yields no getter, so the target keeps its value.
            Method readMethod = sourcePd == null ? null : sourcePd.getReadMethod();
            if (readMethod == null || !ResolvableType.forMethodParameter(writeMethod, 0)
                    .isAssignableFrom(ResolvableType.forMethodReturnType(readMethod))) {
                continue;
            }
            try {
                readMethod.setAccessible(true);
                writeMethod.setAccessible(true);
                // A null read from the source is written too, replacing the target's value.
                writeMethod.invoke(target, readMethod.invoke(source));
            } catch (Exception e) {
                // Properties copied before the failure stay written on the target.
                throw new FatalBeanException("Could not copy property '" + targetPd.getName() + "' from source to target", e);
            }
        }
    }

    /**
     * 深复制同名属性: 集合和嵌套对象复制为新的实例, 不与 source 共享; source 没有的属性保持不变
     */
    public static void deepClone(Object source, Object target) {
        // Parsing back into the source's class gives new collections and nested objects.
        Object clone = JSON.parseObject(JSON.toJSONString(source), source.getClass());
        copyProperties(clone, target);
    }
}
