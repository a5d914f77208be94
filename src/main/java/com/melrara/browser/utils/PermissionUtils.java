/*
 * Wraps PermissionManager with a two-method callback and shows a follow-up dialog on denial.
 */
package com.melrara.browser.utils;

import android.app.Activity;
import android.view.Gravity;

import com.melrara.browser.R;
import com.melrara.browser.view.dialog.CustomDialog;
import com.melrara.permission.PermissionListener;
import com.melrara.permission.PermissionManager;

public final class PermissionUtils {

    /**
     * Returns true only when all permissions are already held, after calling onGranted
     * synchronously. Otherwise it returns false at once, and the answer arrives later through the
     * callback. callback may be null.
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (!PermissionManager.getInstance().hasPermissions(activity, permissions)) {
            PermissionManager.getInstance().requestPermissions(activity, permissions, new PermissionListener() {
                @Override
                public void onGranted() {
                    if (callback != null) {
                        callback.onGranted();
                    }
                }

                @Override
                public void onDenied() {
                    // On denial a dialog that cannot be closed by tapping outside offers settings
                    // or cancel. onDenied is called right after the dialog is shown, without
                    // waiting for the user.
                    new CustomDialog.Builder(activity)
                            .setTitle(R.string.permission_reset_alert)
                            .setConfirmButton(R.string.base_settings, new SettingsJumpListener(activity))
                            .setCancleButton(R.string.base_cancel, new CancelDismissListener())
                            .setGravity(Gravity.CENTER)
                            .setCanceledOnTouchOutside(false)
                            .create()
                            .show();

                    if (callback != null) {
                        callback.onDenied();
                    }
                }
            });
            return false;
        } else {
            if (callback != null) {
                callback.onGranted();
            }
            return true;
        }
    }


    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }
}
