/*
 * Sets up subclassed activities: onCreate adapts width, locks portrait, registers with EventBus,
 * inflates getLayoutId(), binds views and calls initView(), then styles the status bar from
 * privacy mode, API level and the fullscreen setting. Touches reach each attached BaseFragment
 * before normal dispatch. Events 2015, 2026 and 3004 reapply fullscreen, launch an intent for
 * result and restyle the status bar. The result of that launch, under request code 1000, starts or
 * stops VpnConnectService. onDestroy undoes the EventBus registration and the ButterKnife binding
 * made in onCreate.
 */
package com.melrara.browser.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import butterknife.ButterKnife;

import com.melrara.api.utils.DisplayUtils;
import com.melrara.browser.ChangeLanguageHelper;
import com.melrara.browser.GlobalConfig;
import com.melrara.browser.R;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.service.VpnConnectService;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.StatusBarUtils;
import com.melrara.permission.PermissionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: activity基类
 */
public abstract class BaseActivity extends FragmentActivity {

    public AppSettings settings = AppSettings.getInstance();

    private boolean isDestroyed;

    /**
     * 是否设置透明状态栏
     */
    protected boolean isTransparentStatusBar(){
        // Subclasses return true to get a transparent status bar in onCreate, applied only when
        // the fullscreen condition there is not met.
        return false;
    }

    /**
     * The first fragment is not put on the back stack, so Back does not return to an empty
     * container. Example: with no fragments yet, A just replaces; a later call with B adds an
     * entry, so Back restores A. The count covers all fragments in the manager, not only those in
     * layoutId.
     */
    public final void switchFragment(@IdRes int layoutId, BaseFragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (getSupportFragmentManager().getFragments().size() > 0) {
            transaction.addToBackStack(tag);
        }
        transaction.replace(layoutId, fragment, tag);
        transaction.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // 7.0及以上通过包装Context切换语言，以下直接更新语言配置
        if (Build.VERSION.SDK_INT >= 24) {
            newBase = ChangeLanguageHelper.wrapContext(newBase);
        } else {
            ChangeLanguageHelper.updateLanguage(newBase);
        }
        // On API 24 and above the activity is attached to the wrapped context instead of newBase.
        super.attachBaseContext(newBase);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each attached BaseFragment gets the event, hidden or not. Exceptions are logged so
        // normal dispatch still runs, and fragments cannot consume the event since only super's
        // result is returned.
        try {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            if (supportFragmentManager.getFragments() != null) {
                for (Fragment fragment : supportFragmentManager.getFragments()) {
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).dispatchTouch(ev);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code onEvent uses when it launches the intent carried by event 2026.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                startService(new Intent(this, VpnConnectService.class));
            } else {
                // Any other result, RESULT_CANCELED included, stops the service and posts event
                // 2027 with no message or object.
                stopService(new Intent(this, VpnConnectService.class));
                // 授权取消，重置连接状态
                VpnConnectService.connectState = -1;
                EventBusUtils.postEvent(2027, null, null);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.adaptWidth(this, getApplication());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Guarded because EventBus throws when one subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Views must be inflated before ButterKnife binds them, and bound before initView() uses
        // them.
        setContentView(getLayoutId());
        ButterKnife.bind(this);

        getWindow().getDecorView().getRootView();
        initView();
        // 设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23+ pairs the privacy color with dark icons and white with light icons; API
            // 21–22 always sets light icons; below 21 nothing changes. Case 3004 in onEvent
            // repeats this logic and must be kept in step.
            if (GlobalConfig.isPrivacyMode()) {
                StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.privacy_theme_color), 0);
                StatusBarUtils.setDarkStatusBar(this);
            } else {
                StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white), 0);
                StatusBarUtils.setLightStatusBar(this);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!GlobalConfig.isPrivacyMode()) {
                StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
            } else {
                StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.privacy_theme_color), 0);
            }
            StatusBarUtils.setLightStatusBar(this);
        }

        // 设置全屏（存在导航栏时不全屏）
        DisplayUtils.setFullScreen(this, settings.isFullscreen() && !DisplayUtils.hasNavigationBar(this));

        // Skipped when the window was just made fullscreen. Example: fullscreen on but a
        // navigation bar present leaves no fullscreen, so transparency is still applied, with the
        // 0 argument on API 24+ and without it on API 21–23.
        if(isTransparentStatusBar() && !(AppSettings.getInstance().isFullscreen() && !DisplayUtils.hasNavigationBar(this))){
            //设置状态栏透明
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                StatusBarUtils.setTransparentStatusBar(this,0);
            } else if (android.os.Build.VERSION.SDK_INT >= 21) {
                StatusBarUtils.setTransparentStatusBar(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ButterKnife.unbind(this);
    }

    /**
     * 处理全屏、VPN授权及状态栏事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventInfo event) {
        switch (event.getId()) {
            case 2015:
                // 设置全屏
                DisplayUtils.setFullScreen(this, settings.isFullscreen() && !DisplayUtils.hasNavigationBar(this));
                break;
            case 2026:
                try {
                    if (event.getObj() != null && event.getObj() instanceof Intent) {
                        // Non-Intent payloads are ignored. If no activity handles the intent, the
                        // exception is swallowed and onActivityResult never runs, so the service
                        // is neither started nor stopped.
                        startActivityForResult((Intent) event.getObj(), 1000);
                    }
                } catch (ActivityNotFoundException e) {}
                break;
            case 3004:
                // 设置状态栏颜色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (GlobalConfig.isPrivacyMode()) {
                        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.privacy_theme_color), 0);
                        StatusBarUtils.setDarkStatusBar(this);
                    } else {
                        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white), 0);
                        StatusBarUtils.setLightStatusBar(this);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (GlobalConfig.isPrivacyMode()) {
                        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.privacy_theme_color), 0);
                    } else {
                        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
                    }
                    StatusBarUtils.setLightStatusBar(this);
                }
                break;
        }
    }

    /**
     * 获取主界面布局id
     *
     * @return layout id
     */
    public abstract int getLayoutId();

    /**
     * 主界面初始化方法
     */
    protected abstract void initView();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionManager gets the permissions and results, without the request code, before the
        // framework handling runs.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
