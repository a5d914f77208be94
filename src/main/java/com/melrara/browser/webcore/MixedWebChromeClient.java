/*
 * Reacts to page events from one MixedWebView. It forwards progress, title and icon to the UI
 * through EventBus only while that web view is the current tab, and records visits and icons to
 * history unless the view is incognito. It also handles fullscreen video, geolocation prompts, new
 * windows and file choosing. Fullscreen state lives in customView, fullscreenContainer and
 * customViewCallback, which onShowCustomView sets and onHideCustomView clears, and only one
 * fullscreen view is allowed at a time. The web view's context must be an Activity, since the
 * constructor casts it and the activity's root_layout hosts the fullscreen view.
 */
package com.melrara.browser.webcore;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elbebex.webviewsdk.webview_compats.GeolocationHelper;
import com.elbebex.webviewsdk.webview_compats.IConsoleMessage;
import com.elbebex.webviewsdk.webview_compats.IJsResult;
import com.elbebex.webviewsdk.webview_compats.IValueCallback;
import com.elbebex.webviewsdk.webview_compats.IWebView;
import com.elbebex.webviewsdk.webview_compats.WebChromeListener;
import com.melrara.api.task.TaskExecutor;
import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.R;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.activity.tab.WebTab;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.utils.FileChooserUtils;
import com.melrara.browser.utils.PermissionUtils;
import com.melrara.browser.view.dialog.CustomDialog;
import com.melrara.framework.util.LogUtils;

import java.io.ByteArrayOutputStream;

public final class MixedWebChromeClient extends WebChromeListener {

    /**
     * Web view this client serves; it is compared with the current tab before events are posted,
     * and its incognito flag controls history writes.
     */
    MixedWebView webView;
    private FrameLayout fullscreenContainer;
    /**
     * Non-null while a fullscreen view is shown; both custom view callbacks test it to tell
     * whether fullscreen is active.
     */
    private View customView;
    private CustomViewCallback customViewCallback;
    /**
     * Non-null while a geolocation prompt is open; a further request during that time shows no new
     * dialog.
     */
    CustomDialog locationDialog;
    private Activity activity;
    private TabManager tabManager;

    public MixedWebChromeClient(MixedWebView webView) {
        super();
        this.webView = webView;
        this.activity = (Activity)webView.getContext();
        tabManager = TabManager.getInstance(activity);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return super.getVideoLoadingProgressView();
    }

    /**
     * Reverses onShowCustomView: it removes the container from root_layout, resets the state,
     * returns to portrait and drops the fullscreen flag before telling the page. Any exception is
     * logged, not thrown.
     */
    @Override
    public void onHideCustomView() {
        try {
            if (customView == null) {
                return;
            }
            ViewGroup decor = activity.findViewById(R.id.root_layout);
            decor.removeView(fullscreenContainer);
            this.fullscreenContainer = null;
            this.customView = null;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 请求返回，退出全屏
            this.customViewCallback.onCustomViewHidden();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        try {
            // A second request while a view is already fullscreen is refused by reporting the new
            // view as hidden at once; onCustomViewHidden is called through reflection, and
            // failures there are only printed.
            if (customView != null) {
                try {
                    callback.getClass().getMethod("onCustomViewHidden").invoke(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // 请求进入全屏，隐藏状态栏并切换为横屏
            this.customViewCallback = callback;
            ViewGroup decor = activity.findViewById(R.id.root_layout);
            // The view is wrapped in a black container that fills root_layout and covers the page;
            // customView is set only after both views are added, so a failed add leaves fullscreen
            // marked inactive.
            this.fullscreenContainer = new FullscreenContainer(this.webView.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            this.fullscreenContainer.addView(view, params);
            decor.addView(fullscreenContainer, params);
            customView = view;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * FrameLayout whose only change is a black background, the backdrop behind the fullscreen
     * view.
     */
    final class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(ColorUtils.getColor(android.R.color.black));
        }
    }


    @Override
    public void onProgressChanged(IWebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress is posted under id 1007 only for the visible tab, so background tabs post
        // nothing.
        if (tabManager.isCurrentView(webView)) {
            EventBusUtils.postEvent(1007, null, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(IWebView view, String title) {
        super.onReceivedTitle(view, title);
        // Titles of the bundled home page and empty titles are ignored entirely: they are neither
        // posted nor saved to history.
        if ("home.html".equals(title) || "file:///android_asset/page/home.html".equals(view.getUrl()) || TextUtils.isEmpty(title)) {
            return;
        }
        if (tabManager.isCurrentView(webView)) {
            EventBusUtils.postEvent(1004, title, null);
        }
        // Incognito views write no history; the task records the view's own URL and title, with no
        // icon bytes.
        if (!webView.incognito) {
            TaskExecutor.getInstance().execute(new HistoryTask(view.getUrl(), view.getTitle(), null, true));
        }
    }

    @Override
    public void onReceivedIcon(IWebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        if (icon == null || "home.html".equals(view.getTitle()) || "file:///android_asset/page/home.html".equals(view.getUrl())) {
            return;
        }
        // Stays null if the bitmap is recycled, and the history task then gets no icon data.
        byte[] iconBytes = null;
        if (tabManager.isCurrentView(webView)) {
            EventBusUtils.postEvent(1005, null, icon);
        }
        if (!webView.incognito) {
            TaskExecutor executor = TaskExecutor.getInstance();
            String url = view.getUrl();
            String title = view.getTitle();
            if (icon != null && !icon.isRecycled()) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect; the bytes are handed
                // to the background history task.
                icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                iconBytes = stream.toByteArray();
            }
            executor.execute(new HistoryTask(url, title, iconBytes, true));
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationHelper.GeolocationCallback callback) {
        // The site is asked about only after the app holds fine location permission; if the user
        // refuses that permission, the origin is denied without any dialog.
        PermissionUtils.requestPermissions((Activity) webView.getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                if (locationDialog != null) {
                    return;
                }
                final CustomDialog.Builder builder = new CustomDialog.Builder(webView.getContext());
                builder.setTitle(ColorUtils.getContext().getString(R.string.web_permission_gps_location_title));

                String tempString;
                // Long origins are shortened for display: a 60-character origin shows its first 50
                // characters followed by "...", while the callback still receives the full origin.
                if (origin.length() > 50) {
                    tempString = origin.subSequence(0, 50) + "...";
                } else {
                    tempString = origin;
                }

                builder.setMessage(tempString + ColorUtils.getContext().getString(R.string.web_permission_gps_location_message))
                        .setConfirmButton(R.string.web_permission_action_allow, new CustomDialog.OnDialogConfirmClickListener() {
                            @Override
                            public void confirm(CustomDialog dialog) {
                                // Both buttons answer the page, dismiss the dialog and clear
                                // locationDialog so that the next request can show a prompt.
                                callback.invoke(origin, true);
                                dialog.dismiss();
                                locationDialog = null;
                            }
                        })
                        .setCancleButton(R.string.web_permission_action_dont_allow, new CustomDialog.OnDialogCancleClickListener() {
                            @Override
                            public void cancle(CustomDialog dialog) {
                                callback.invoke(origin, false);
                                dialog.dismiss();
                                locationDialog = null;
                            }
                        });
                builder.setGravity(Gravity.CENTER);
                locationDialog = builder.create();
                locationDialog.show();
            }

            @Override
            public void onDenied() {
                callback.invoke(origin, false);
            }
        });

    }

    @Override
    public boolean onConsoleMessage(IConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }


    @Override
    public boolean onJsAlert(IWebView view, String url, String message, IJsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(IWebView view, String url, String message, IJsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    /**
     * Returning true means the request is handled. Dialog windows are dropped, returning true with
     * no tab, unless the new-windows setting is on. Otherwise a tab is opened when the user
     * gestured or the setting allows, and resultMsg is sent to that tab's web view to attach the
     * new window. For example, a non-dialog popup without a gesture and with the setting off
     * returns false.
     */
    @Override
    public boolean onCreateWindow(boolean isDialog, boolean isUserGesture, Message resultMsg) {
        AppSettings settings = BrowserApp.getInstance().settings;
        if (isDialog && !settings.isNewWindows()) {
            return true;
        } else {
            if (isUserGesture || settings.isNewWindows()) {
                TabManager aInstance = TabManager.getInstance(webView.getContext());
                WebTab t = aInstance.newTab("window_tag");
                // If no tab or web view is created, true is still returned, so the page gets no
                // window.
                if (t != null) {
                    MixedWebView newWebView = t.webView;
                    if (newWebView != null) {
                        newWebView.webView.sendWebViewTransport(resultMsg);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean onShowFileChooser(final IValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        try {
            String mimeType = "*/*";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes != null && acceptTypes.length > 0) {
                    mimeType = acceptTypes[0];
                }
            }
            FileChooserUtils.chooseFile(activity, filePathCallback, mimeType, fileChooserParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
