/*
 * Supplies the fragment lifecycle and visibility rules shared by subclasses. onCreateView
 * registers with EventBus, inflates getLayoutId(), binds views and calls initView(), and onDestroy
 * undoes the registration and binding. Sibling fragments coordinate through events:
 * broadcastShow() posts 3001 with the runtime class name, every other BaseFragment hides itself on
 * it, and 3002 hides only the named class. applyStatusBarColor styles a status bar placeholder
 * view, and onDestroyView closes the soft keyboard.
 */
package com.melrara.browser.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.browser.R;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.framework.util.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: fragment基类
 */
public abstract class BaseFragment extends Fragment {

    public AppSettings settings = AppSettings.getInstance();

    /**
     * Makes handleBackPressed() return true only on its first call; nothing here resets it.
     */
    protected boolean firstShown = false;
    /**
     * 接收Activity分发的触摸事件
     */
    public void dispatchTouch(MotionEvent ev) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayUtils.adaptWidth(getActivity(), getActivity().getApplication());
    }

    /**
     * For white, below API 21 the view is hidden; otherwise it is painted white with light icons.
     * For any other color, API 23+ gets dark icons, API 21–22 gets light icons, and below 21 the
     * view is hidden. Example: red on API 22 paints red with light icons. The fullscreen check
     * afterwards overrides all of these cases.
     */
    protected final void applyStatusBarColor(View statusBarView, int theColor) {
        if (theColor == ColorUtils.getColor(R.color.white)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                statusBarView.setVisibility(View.GONE);
            } else {
                theColor = ColorUtils.getColor(R.color.white);
                statusBarView.setBackgroundColor(theColor);
                StatusBarUtils.setLightStatusBar(getActivity());
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusBarView.setBackgroundColor(theColor);
                StatusBarUtils.setDarkStatusBar(getActivity());
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                statusBarView.setVisibility(View.GONE);
            } else {
                statusBarView.setBackgroundColor(theColor);
                StatusBarUtils.setLightStatusBar(getActivity());
            }
        }

        // 全屏且无导航栏时隐藏状态栏
        if (AppSettings.getInstance().isFullscreen() && !DisplayUtils.hasNavigationBar(getActivity())) {
            statusBarView.setVisibility(View.GONE);
            StatusBarUtils.hideStatusBar(getActivity());
        }

    }

    /**
     * 主动广播
     */
    public final void broadcastShow() {
        // The message is the runtime class name, so two instances of one class never hide each
        // other, and this call does not show the sender.
        EventBusUtils.postEvent(3001, getClass().getName(), null);
    }

    public void showFragment() {
        // commitAllowingStateLoss lets this run after state is saved, though the change may then
        // be lost on restore; the isHidden check avoids an empty transaction.
        if (isHidden()) {
            getFragmentManager().beginTransaction()
                    .show(this)
                    .commitAllowingStateLoss();
        }
    }

    public boolean handleBackPressed() {
        if (!firstShown) {
            firstShown = true;
            return true;
        }
        return false;
    }

    public void hideFragment() {
        if (!isHidden()) {
            getFragmentManager().beginTransaction()
                    .hide(this)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens on each view creation but unregistration only in onDestroy, so the
        // guard stops a double register when the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    /**
     * 初始化view
     *
     * @param rootView 绑定view
     */
    protected abstract void initView(View rootView);

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Activity activity = getActivity();
        View currentFocus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        if (currentFocus == null) {
            // With nothing focused, a new unattached View stands in so hideSoftInputFromWindow
            // still gets a token argument.
            currentFocus = new View(activity);
        }
        manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventInfo info) {
        switch (info.getId()) {
            case 3001:
                // Example: FragmentA.broadcastShow() posts its class name; FragmentB sees a
                // different name and hides, while FragmentA ignores it. Empty messages are
                // ignored.
                if (!TextUtils.isEmpty(info.getMsg()) && !info.getMsg().equals(this.getClass().getName())) {
                    // 其它Fragment显示时隐藏自身
                    hideFragment();
                }
                break;
            case 3002:
                if (!TextUtils.isEmpty(info.getMsg()) && info.getMsg().equals(this.getClass().getName())) {
                    // 隐藏自身
                    hideFragment();
                }
                break;
        }
    }


    /**
     * 获取布局id
     *
     * @return layout id
     */
    public abstract int getLayoutId();
}
