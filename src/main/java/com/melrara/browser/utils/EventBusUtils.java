/*
 * Wraps an event type, an optional message and a payload in an EventInfo and posts it on the
 * default EventBus. The shorter overloads pass null for the missing parts.
 */
package com.melrara.browser.utils;

import com.melrara.browser.bean.EventInfo;

public final class EventBusUtils {
    public static void postEvent(int type) {
        postEvent(type, null, null);
    }

    public static void postEvent(int type, String message) {
        postEvent(type, message, null);
    }

    public static void postEvent(int type, String message, Object object) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new EventInfo(type, message, object, null));
    }
}
