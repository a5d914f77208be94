package com.elbebex.crashlytics.util;

import java.lang.reflect.Method;

/**
 * Calls methods that the SDK does not publish.
 */
public final class Reflector {

	private Reflector() {
	}

	/** Calls the public static method of that name whose parameters take args; null if none or it fails. */
	public static Object invokeStatic(String className, String methodName, Object... args) {
		try {
			for (Method m : Class.forName(className).getMethods()) {
				if (m.getName().equals(methodName) && accepts(m.getParameterTypes(), args)) {
					return m.invoke(null, args);
				}
			}
		} catch (Exception | LinkageError e) {
			Logger.warn("invokeStatic " + className + "." + methodName + ": " + e);
		}
		return null;
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (args[i] != null && !types[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
