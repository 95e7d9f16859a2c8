/*
 * Builds a Querydsl condition on one property of a BaseEntry subclass by reflection, then ANDs it
 * with an existing predicate. It locates the generated Q class beside the entity and reads that
 * class's static instance and the named path field. It then invokes a SimpleExpression method on
 * that path with the given value. A missing class, field or method surfaces as one of the declared
 * reflection exceptions.
 */
package com.yn.channel.web.util;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.SimpleExpression;
import com.yn.channel.query.entry.base.BaseEntry;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

public class QueryDslUtils {

    private static final String QUERY_DSL_PREFIX = "Q";

    public static BooleanExpression getBooleanExpression(
            
            Predicate predicate,
            Class<? extends BaseEntry> clazz,
            String fieldName,
            String methodName,
            Class methodParamClass,
            Object value
    ) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        String fullName = clazz.getName();
        String simpleName = clazz.getSimpleName();
        // For example, com.a.Foo becomes com.a.QFoo: the simple name is cut from the end and
        // re-added after the prefix.
        String qClassName = StringUtils.removeEnd(fullName, simpleName) + QUERY_DSL_PREFIX + simpleName;
        Class<?> qClass = Class.forName(qClassName);
        Field qClassInstanceField = qClass.getField(StringUtils.uncapitalize(simpleName));
        // The instance field is static, so the argument to get is ignored; for Foo this reads
        // QFoo.foo.
        Object qClassInstance = qClassInstanceField.get(qClass);
        Field stringPathField = qClass.getField(fieldName);
        Object stringPath = stringPathField.get(qClassInstance);
        // With erased generics, a method such as eq is found with Object.class as
        // methodParamClass.
        Method method = SimpleExpression.class.getMethod(methodName, methodParamClass);
        // The invoked method must return a BooleanExpression; any other return type fails this
        // cast.
        BooleanExpression booleanExpression = (BooleanExpression) method.invoke(stringPath, value);
        return booleanExpression.and(predicate);
    }

}
