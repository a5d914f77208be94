/*
 * Finds fields and no-argument methods by name through Class reflection. It starts at the given
 * class and walks up the superclass chain, so a subclass member shadows a parent member with the
 * same name. It returns null when nothing matches. GlobalConfigReader uses it to reach the
 * browser's static configuration members.
 */
package com.melrara.framework.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public abstract class ReflectUtils {
    public static MarkerA emptyA = new MarkerA() {
    };
    public static MarkerB emptyB = new MarkerB() {
    };
    public static MarkerB emptyC = new MarkerB() {
    };

    public interface MarkerA {
    }

    public interface MarkerB {
    }

    public static Field findField(Class<?> clazz, String name) {
        Preconditions.checkNotNull(clazz, "Class must not be null");
        Class clazz2 = clazz;
        while (true) {
            // The walk stops before Object, so Object's own fields are never searched.
            if (Object.class.equals(clazz2) || clazz2 == null) {
                return null;
            }
            for (Field field : clazz2.getDeclaredFields()) {
                if (name.equals(field.getName())) {
                    return field;
                }
            }
            clazz2 = clazz2.getSuperclass();
        }
    }

    // Finds a method with no parameters, searching superclasses too
    public static Method findMethod(Class<?> clazz, String name) {
        Class[] parameterTypes = new Class[0];
        Preconditions.checkNotNull(clazz, "Class must not be null");
        Preconditions.checkNotNull(name, "Method name must not be null");
        Class clazz2 = clazz;
        while (true) {
            if (clazz2 != null) {
                Method[] methods;
                // Interfaces list their public methods, including inherited ones, via getMethods.
                // Classes list every declared method, including private ones. An interface's
                // superclass is null, which ends the loop.
                if (clazz2.isInterface()) {
                    methods = clazz2.getMethods();
                } else {
                    methods = clazz2.getDeclaredMethods();
                }
                for (Method method : methods) {
                    if (name.equals(method.getName())) {
                        // An empty parameterTypes array means only overloads with no parameters
                        // match.
                        if (Arrays.equals(parameterTypes, method.getParameterTypes())) {
                            return method;
                        }
                    }
                }
                clazz2 = clazz2.getSuperclass();
            } else {
                return null;
            }
        }
    }
}
