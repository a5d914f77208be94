/*
 * Reads global settings of the host browser by reflection on its GlobalConfig class: the static
 * isPrivacyMode method and the static currentUser field. If that class, member or value is
 * missing, of the wrong type, or cannot be accessed, the failure is logged through LogUtils. The
 * default returned is then false or null.
 */
package com.melrara.framework.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class GlobalConfigReader {
    public static boolean isPrivacyMode() {
        try {
            Method method = ReflectUtils.findMethod(Class.forName("com.melrara.browser.GlobalConfig"), "isPrivacyMode");
            // The static method is invoked with a null receiver. A non-Boolean result, such as
            // null, is treated as privacy mode off.
            if (method != null && (method.invoke(null) instanceof Boolean)) {
                return ((Boolean) method.invoke(null)).booleanValue();
            }
            return false;
        } catch (ClassNotFoundException e) {
            LogUtils.logException(e);
            return false;
        } catch (IllegalAccessException e2) {
            LogUtils.logException(e2);
            return false;
        } catch (InvocationTargetException e3) {
            LogUtils.logException(e3);
            return false;
        } catch (Exception e4) {
            LogUtils.logException(e4);
            return false;
        }
    }

    public static String getCurrentUser() {
        try {
            Field field = ReflectUtils.findField(Class.forName("com.melrara.browser.GlobalConfig"), "currentUser");
            // A missing field or a non-String value returns null. RedDotManager relies on that
            // null to fall back to a key shared by all users.
            if (field != null && (field.get(null) instanceof String)) {
                return (String) field.get(null);
            }
            return null;
        } catch (ClassNotFoundException e) {
            LogUtils.logException(e);
            return null;
        } catch (IllegalAccessException e2) {
            LogUtils.logException(e2);
            return null;
        } catch (Exception e3) {
            LogUtils.logException(e3);
            return null;
        }
    }
}
