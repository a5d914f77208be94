/*
 * Keeps a red-dot badge count in SharedPreferences and notifies listeners on the main thread.
 * There is a single shared instance through SingletonHolder. The count is stored under a key
 * scoped to GlobalConfigReader's current user. The static get and set methods work on storage
 * only. Only clearRedDot both resets the count and calls dispatchChange. Listener changes and
 * dispatch lock on the same instance.
 */
package com.melrara.framework.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class RedDotManager {
    /**
     * Guarded by the instance lock. dispatchChange iterates the list directly, so onChange must
     * not add or remove listeners.
     */
    List<OnChangeListener> listeners = new ArrayList<>();

    public interface OnChangeListener {
        void onChange(int i);
    }

    public static final class SingletonHolder {
        private static final RedDotManager INSTANCE = new RedDotManager();

        public static RedDotManager getInstance() {
            return INSTANCE;
        }
    }

    private RedDotManager() {
    }

    // The count is stored per user when a current user is known
    private static String getRedDotKey() {
        // For example, current user "u1" gives "red_dot_u1". With no user, all counts share
        // "red_dot_".
        String key = "red_dot_";
        String current = GlobalConfigReader.getCurrentUser();
        if (current != null) {
            key = key + current;
        }
        LogUtils.logDebug("red dot key " + key);
        return key;
    }

    public static void setRedDotCount(Context context, int count) {
        if (context == null) {
            return;
        }
        // Mode 0 is MODE_PRIVATE. apply() writes asynchronously, but later reads in the same
        // process already see the new value. This call does not notify listeners.
        context.getSharedPreferences("preference_red_dot", 0).edit().putInt(getRedDotKey(), count).apply();
    }

    public static int getRedDotCount(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("preference_red_dot", 0).getInt(getRedDotKey(), 0);
    }

    public final void dispatchChange(final int count) {
        // Listeners always run on the main thread. From the main thread they run immediately,
        // inside the caller's lock when called from clearRedDot. From other threads they are
        // posted and take the lock themselves.
        ThreadUtils.runOnMain(new Runnable() {
            public final void run() {
                synchronized (RedDotManager.this) {
                    for (OnChangeListener listener : RedDotManager.this.listeners) {
                        listener.onChange(count);
                    }
                }
            }
        });
    }

    public final boolean hasRedDot(Context context) {
        boolean z = true;
        synchronized (this) {
            LogUtils.logDebug("red dot count " + getRedDotCount(context));
            // A null context reads as 0, so there is no dot. Negative stored counts also count as
            // no dot.
            if (getRedDotCount(context) <= 0) {
                z = false;
            }
        }
        return z;
    }

    public final boolean addListener(OnChangeListener listener) {
        boolean add;
        synchronized (this) {
            add = this.listeners.add(listener);
        }
        return add;
    }

    public final void clearRedDot(Context context) {
        synchronized (this) {
            setRedDotCount(context, 0);
            dispatchChange(0);
        }
    }

    public final boolean removeListener(OnChangeListener listener) {
        boolean remove;
        synchronized (this) {
            remove = this.listeners.remove(listener);
        }
        return remove;
    }
}
