/*
 * Counts the activities passed to register in a synchronized map with weak keys. Registering the
 * same activity twice counts it once, and an activity leaves the count only after it has been
 * garbage-collected, not when it finishes.
 */
package com.melrara.framework.util;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the activities registered on creation, without holding them alive.
 */
public final class ActivityStats {
    private static final Map<Activity, Boolean> ACTIVITIES =
            Collections.synchronizedMap(new WeakHashMap<Activity, Boolean>());

    private ActivityStats() {
    }

    public static void register(Activity activity) {
        ACTIVITIES.put(activity, Boolean.TRUE);
    }

    public static int count() {
        return ACTIVITIES.size();
    }
}
