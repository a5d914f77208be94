package com.elbebex.webviewsdk.webview_compats;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

/**
 * Every method has a default, so subclasses override only what they need. Boolean callbacks
 * default to false and View/Bitmap callbacks default to null.
 */
public abstract class WebChromeListener {
    /**
     * 当 JavaScript 调用 alert() 时回调
     *
     * @param view
     * @param url
     * @param message
     * @param result
     * @return
     */
    public boolean onJsAlert(IWebView view, String url, String message, IJsResult result) {
        // false leaves the alert to the platform's default handling. Return true only when the
        // override takes over the dialog.
        return false;
    }

    /**
     * 当 JavaScript 调用 confirm() 时回调
     *
     * @param view
     * @param url
     * @param message
     * @param result
     * @return
     */
    public boolean onJsConfirm(IWebView view, String url, String message, IJsResult result) {
        return false;
    }

    /**
     * 通知程序有新的图标
     *
     * @param view
     * @param icon
     */
    public void onReceivedIcon(IWebView view, Bitmap icon) {}

    /**
     * 通知程序的网页标题
     *
     * @param view
     * @param title
     */
    public void onReceivedTitle(IWebView view, String title) {}

    /**
     * 通知应用程序当前加载进度
     *
     * @param view
     * @param newProgress
     */
    public void onProgressChanged(IWebView view, int newProgress) {}

    /**
     * 当自定义视图被隐藏。
     */
    public void onHideCustomView() {}

    public void onShowCustomView(View view, CustomViewCallback callback) {}

    /**
     * 请求创建新窗口
     *
     * @param isDialog
     * @param isUserGesture
     * @param resultMsg
     * @return
     */
    public boolean onCreateWindow(boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // false refuses the window. resultMsg matters only when true is returned.
        return false;
    }

    /**
     * The default never invokes callback, so the origin's request goes unanswered.
     */
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationHelper.GeolocationCallback callback) {}

    public boolean onShowFileChooser(IValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true obliges the override to call filePathCallback later, with null to cancel.
        // false keeps the platform default.
        return false;
    }

    public abstract static class FileChooserParams {
        public abstract int getMode();

        public abstract String[] getAcceptTypes();
    }

    public interface CustomViewCallback {
        /**
         * 通知自定义视图已隐藏
         */
        public void onCustomViewHidden();
    }

    /**
     * Report a JavaScript console message to the host application.
     * @param consoleMessage
     * @return True if no further processing is required.
     */
    public boolean onConsoleMessage(IConsoleMessage consoleMessage) {
        // false leaves the message to the platform's default handling.
        return false;
    }

    /**
     * Get the Video Loading Progress View to be placed while a video is loading.
     * @return View The View to be displayed while a video is loading.
     */
    public View getVideoLoadingProgressView() {
        // null lets the platform use its own loading view.
        return null;
    }

    /**
     * Obtains the default poster for a video.
     *
     * @return Bitmap Returns the poster bitmap, or {@code null} if no poster is available.
     */
    public Bitmap getDefaultVideoPoster() {
        // null lets the platform use its own poster.
        return null;
    }
}
