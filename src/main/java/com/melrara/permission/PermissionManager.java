/*
 * Keeps one shared instance whose callbacks map pairs each pending request with its listener,
 * keyed by the text of the permission array. requestPermissions stores the listener and asks
 * Android. The activity must pass the answer to onRequestPermissionsResult with the same array,
 * which removes the listener and calls it once.
 */
package com.melrara.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for runtime permissions and tells each request's listener the outcome, which
 * BaseActivity.onRequestPermissionsResult hands on.
 */
public final class PermissionManager {
    private static final PermissionManager instance = new PermissionManager();

    /**
     * The listeners of the requests waiting for an answer, by their permissions.
     */
    public final Map<String, PermissionListener> callbacks = new HashMap<>();

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * An empty array returns true.
     */
    public boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionListener listener) {
        // The key is the array's text, so [A, B] and [B, A] are different keys, and a second
        // request with the same array replaces the pending listener; the request code is always 1
        // and is not checked on return.
        callbacks.put(Arrays.toString(permissions), listener);
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    /**
     * Granted only when every permission of the request is.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // An empty answer means Android interrupted the request; because it names no permissions,
        // every pending listener is denied and the map is emptied.
        if (permissions.length == 0) {
            ArrayList<PermissionListener> pending = new ArrayList<>(callbacks.values());
            callbacks.clear();
            for (PermissionListener pendingListener : pending) {
                pendingListener.onDenied();
            }
            return;
        }
        PermissionListener listener = callbacks.remove(Arrays.toString(permissions));
        if (listener == null) {
            return;
        }
        // An empty grantResults with named permissions falls through to onGranted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onDenied();
                return;
            }
        }
        listener.onGranted();
    }
}
