/*
 * Cancel-button handler for CustomDialog that simply dismisses the dialog it was clicked on.
 */
package com.melrara.browser.utils;

import com.melrara.browser.view.dialog.CustomDialog;

// 取消消失的监听
final class CancelDismissListener implements CustomDialog.OnDialogCancleClickListener {

    @Override
    public void cancle(CustomDialog dialog) {
        dialog.dismiss();
    }
}
