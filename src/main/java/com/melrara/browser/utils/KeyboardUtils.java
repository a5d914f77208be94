/*
 * Shows or hides the soft keyboard for a view through the app context's InputMethodManager. Both
 * calls do nothing when that service is unavailable.
 */
package com.melrara.browser.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melrara.browser.BrowserApp;

public final class KeyboardUtils {

    /**
     * view must not be null, unlike in hideKeyboard. SHOW_IMPLICIT is only a request, which the
     * system may decline.
     */
    public static void showKeyboard(View view) {
        Context context = BrowserApp.getAppContext();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        //处于聚焦状态
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        //请求获得焦点
        view.requestFocus();
        //显示软键盘
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        Context context = BrowserApp.getAppContext();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // Hides the keyboard attached to the view's window. A view not attached to a window has no
        // token, so nothing is hidden.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
