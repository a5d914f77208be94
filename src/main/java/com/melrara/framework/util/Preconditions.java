/*
 * Rejects null arguments with IllegalArgumentException carrying the given message.
 */
package com.melrara.framework.util;

public abstract class Preconditions {
    public static void checkNotNull(Object obj, String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
