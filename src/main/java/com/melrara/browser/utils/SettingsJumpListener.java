/*
 * Confirm-button handler that opens this app's permission settings and then dismisses the dialog.
 */
package com.melrara.browser.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.melrara.browser.view.dialog.CustomDialog;

final class SettingsJumpListener implements CustomDialog.OnDialogConfirmClickListener {

    final Activity activity;

    SettingsJumpListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void confirm(CustomDialog dialog) {
        try {
            // First tries a non-standard permission-details action with the package passed as
            // "packagename". If startActivity throws, the standard app details screen for the
            // package opens instead.
            Intent intent = new Intent("com.android.setting.ACTION_GET_PERMISSION_DETAILS");
            intent.putExtra("packagename", activity.getPackageName());
            activity.startActivity(intent);
        } catch (Exception err) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        }
        dialog.dismiss();
    }
}
