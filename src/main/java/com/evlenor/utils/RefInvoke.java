/*
 * Calls a static method chosen by class name and method name through reflection, so code can use a
 * class that may not be present in the app. Both overloads look up a method declared on that class
 * itself, not an inherited one. They turn off access checks and invoke with a null receiver. Any
 * failure, including a missing class, is logged and gives null, the same value a method returning
 * null would give.
 */
package com.evlenor.utils;

import com.evlenor.utils.futils.LoggerUtil;

import java.lang.reflect.Method;

/**
 * 反射调用静态方法，类或方法不存在、调用失败时返回 null
 */
public class RefInvoke {

    public static Object invokeStaticMethod(String className, String methodName) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(null);
        } catch (Throwable e) {
            LoggerUtil.d("invokeStaticMethod " + className + "." + methodName + " 失败：" + e);
        }
        return null;
    }

    public static Object invokeStaticMethod(String className, String methodName, Class<?> paramType, Object arg) {
        try {
            // paramType must match the declared parameter exactly, e.g. int.class and not
            // Integer.class for an int parameter.
            Method method = Class.forName(className).getDeclaredMethod(methodName, paramType);
            method.setAccessible(true);
            return method.invoke(null, arg);
        } catch (Throwable e) {
            LoggerUtil.d("invokeStaticMethod " + className + "." + methodName + " 失败：" + e);
        }
        return null;
    }
}
