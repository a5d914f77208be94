/*
 * One request's outcome: onGranted if all are granted, otherwise onDenied.
 */
package com.melrara.permission;

public interface PermissionListener {
    void onGranted();

    void onDenied();
}
