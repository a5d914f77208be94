/*
 * Shows short toasts from custom layouts at the bottom of the screen. One kind is plain text. The
 * other is clickable, with an action button whose listener the caller supplies. On API 25, toasts
 * are built as CompatToast, which wraps the toast's internal handler by reflection so a
 * window-token failure is swallowed. For the clickable toast, window flags are changed through the
 * same private mTN fields before show.
 */
package com.melrara.framework.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.melrara.framework.R;

import java.lang.reflect.Field;

public final class ToastUtils {
    // Swallows BadTokenException thrown when the toast window is already gone
    static final class ToastHandlerWrapper extends Handler {
        private Handler target;

        ToastHandlerWrapper(Handler handler) {
            this.target = handler;
        }

        public final void handleMessage(Message msg) {
            try {
                // Delegates to the toast's original handler, so normal show and hide behaviour is
                // kept. Only the token error is dropped.
                this.target.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {
            }
        }

        public final void dispatchMessage(Message msg) {
            // super.dispatchMessage calls the overridden handleMessage, so every message passes
            // through the try above.
            super.dispatchMessage(msg);
        }
    }

    // Toast whose internal handler is wrapped; used on API 25 only
    static final class CompatToast extends Toast {
        public CompatToast(Context context) {
            super(context);
            try {
                Field mTN = Toast.class.getDeclaredField("mTN");
                mTN.setAccessible(true);
                Object tn = mTN.get(this);
                Field mHandlerField = mTN.getType().getDeclaredField("mHandler");
                mHandlerField.setAccessible(true);
                // The private mHandler inside Toast's mTN object is replaced with the wrapper. If
                // any field is missing, the exception is ignored and the toast behaves like a
                // plain Toast.
                mHandlerField.set(tn, new ToastHandlerWrapper((Handler) mHandlerField.get(tn)));
            } catch (Exception e) {
            }
        }
    }

    private static Toast createToast(Context context) {
        if (context == null) {
            return null;
        }
        // Every other API level gets a plain Toast.
        if (Build.VERSION.SDK_INT == 25) {
            return new CompatToast(context);
        }
        return new Toast(context);
    }

    private static Object getFieldValue(Object obj, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = null;
        try {
            field = obj.getClass().getDeclaredField(fieldName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (field == null) {
            // Looks up the field on the object's own class first, then one level up. For a
            // CompatToast, mTN is declared in Toast, so the first lookup throws and the superclass
            // lookup finds it. A failure at both levels throws NoSuchFieldException.
            field = obj.getClass().getSuperclass().getDeclaredField(fieldName);
        }
        if (field == null) {
            return null;
        }
        field.setAccessible(true);
        return field.get(obj);
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    public static void showToast(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            if (!(context == null || TextUtils.isEmpty(text))) {
                Toast toast = createToast(context);
                View view = LayoutInflater.from(context).inflate(R.layout.framework_toast, null, false);
                TextView content = (TextView) view.findViewById(R.id.tv);
                content.setText(text);
                // Gravity 80 is BOTTOM, and the y offset lifts the toast by the
                // toast_bottom_margin dimension. Duration 0 is LENGTH_SHORT.
                toast.setGravity(80, 0, content.getResources().getDimensionPixelOffset(R.dimen.toast_bottom_margin));
                toast.setDuration(0);
                toast.setView(view);
                toast.show();
            }
        }
    }

    public static void showClickToast(Context context, String text, String operator, View.OnClickListener listener) {
        if (context != null && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(operator)) {
            Toast toast = createToast(context);
            View view = LayoutInflater.from(context).inflate(R.layout.framework_click_toast, null, false);
            TextView textView = (TextView) view.findViewById(R.id.tv);
            // The message gets a trailing comma before the operator button, so "Saved" shows as
            // "Saved," followed by the operator text.
            textView.setText(String.format("%s,", new Object[]{text}));
            TextView opTv = (TextView) view.findViewById(R.id.click_btn);
            opTv.setText(operator);
            opTv.setOnClickListener(listener);
            // This must run before show(), because the params are read when the toast window is
            // added.
            hackToastParams(toast);
            int bottomMargin = textView.getResources().getDimensionPixelOffset(R.dimen.toast_bottom_margin);
            toast.setDuration(0);
            toast.setGravity(80, 0, bottomMargin);
            toast.setView(view);
            toast.show();
        }
    }

    // Changes the toast window flags so that its button can receive clicks
    private static void hackToastParams(Toast toast) {
        if (toast != null) {
            try {
                Object mTN = getFieldValue(toast, "mTN");
                if (mTN != null) {
                    Object mParams = getFieldValue(mTN, "mParams");
                    if (mParams != null && (mParams instanceof WindowManager.LayoutParams)) {
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                        // 136 is FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL. Assigning the value
                        // replaces every default flag instead of adding to them. The width and
                        // height of -2 are WRAP_CONTENT.
                        params.flags = 136;
                        params.width = -2;
                        params.height = -2;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
