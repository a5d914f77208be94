/*
 * Linear layout that calls an optional listener when a touch gesture starts anywhere on it or on
 * its children, before the event is dispatched. The event is then passed on unchanged, so children
 * still receive it.
 */
package com.melrara.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InputRecentLayout extends LinearLayout {

    private DispatchTouchEventListener dispatchTouchEventListener;

    public InputRecentLayout(Context context) { this(context,null);
    }

    public InputRecentLayout(Context context, AttributeSet attrs) { super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN triggers the callback, so each gesture fires it once.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (dispatchTouchEventListener != null) {
                dispatchTouchEventListener.dispatchTouchEvent();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setDispatchTouchEventListener(DispatchTouchEventListener dispatchTouchEventListener) {
        this.dispatchTouchEventListener = dispatchTouchEventListener;
    }

    public interface DispatchTouchEventListener{
        void dispatchTouchEvent();
    }
}
