/*
 * Sets up a focusable, touchable, wrap-content popup with a transparent background and a fixed
 * animation style, and leaves building and wiring its content view to subclasses.
 */
package com.melrara.browser.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melrara.browser.R;

public abstract class BasePopupWindow extends PopupWindow {

    protected Context context;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.MenuPopupWindowStyle);
        // Both abstract methods run inside this constructor, before any subclass field
        // initialisers, so they must not rely on subclass state.
        setContentView(getContentView(context));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        initView(getContentView());
    }

    public abstract View getContentView(Context context);

    public abstract void initView(View contentView);

    public void show() {
    }
}
