// Stand-in for the unpublished bluefay framework's progress dialog: a plain dialog.
package com.bluefay.material;

import android.app.Dialog;
import android.content.Context;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
    }
}
