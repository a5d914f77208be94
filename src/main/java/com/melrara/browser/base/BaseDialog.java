/*
 * Gives dialogs a shared shape. They are registered with EventBus from onCreate to onDestroy.
 * onCreateView inflates getLayoutID(), binds views, calls initView() and applies
 * cancel-on-outside-touch and a title-free window. onStart lays the window out full width at the
 * chosen gravity, and onStop dismisses it. show(Context, String) takes the fragment manager from
 * the given context.
 */
package com.melrara.browser.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.melrara.api.utils.DisplayUtils;
import com.melrara.browser.R;
import com.melrara.browser.bean.EventInfo;
import com.melrara.framework.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: dialog基类
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * isCanceledOnTouchOutside is read in onCreateView and gravity in onStart, so both must be set
     * before show() to take effect; gravity defaults to the bottom of the screen.
     */
    public boolean isCanceledOnTouchOutside = true;
    public int gravity = Gravity.BOTTOM;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayUtils.adaptWidth(getActivity(), getActivity().getApplication());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().getAttributes().windowAnimations = R.style.BaseDialogStyle;
        View view = inflater.inflate(getLayoutID(), container, false);
        ButterKnife.bind(this, view);
        initView(view);
        // 控制点击空白处是否允许取消
        try {
            getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            //隐藏顶部标题
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            //隐藏顶部标题线
            int dividerId = getDialog().getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            // When no divider id exists, getIdentifier returns 0 and this lookup yields null. The
            // catch below absorbs the resulting exception, so the inflated view is still returned.
            View divider = getDialog().findViewById(dividerId);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventInfo event) {}

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = gravity;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 0.6f dims the content behind the dialog by 60%.
        layoutParams.dimAmount = 0.6f;
        window.setAttributes(layoutParams);

        //设置布局背景透明
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing when the host stops means the dialog does not reappear when the user returns.
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    public void show(Context context, String tag) {
        // A null context does nothing. A context that is not a FragmentActivity raises a
        // ClassCastException, which is caught and logged, as is any exception thrown by show
        // itself.
        if (context != null) {
            try {
                super.show(((FragmentActivity) context).getSupportFragmentManager(), tag);
            } catch (Exception e) {
                LogUtils.logInfo("context is not a FragmentActivity's child class");
            }
        }
    }

    /**
     * 获取布局文件id
     */
    public abstract int getLayoutID();

    /**
     * 初始化视图
     */
    public abstract void initView(View view);
}
