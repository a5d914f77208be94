/*
 * Draws a toggle entirely in onDraw from the checked flag, which changes only through setChecked.
 * Both the click listener, through toggle, and outside callers go through that method. setChecked
 * ignores a value equal to the current one; otherwise it redraws and notifies the listener, so the
 * listener also fires for changes made from code.
 */
package com.melrara.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A two-state switch drawn as a rounded track with a round thumb: grey with the thumb on the left
 * when off, green with the thumb on the right when on. A tap toggles it.
 */
public class SwitchButton extends View implements Checkable {

    private static final int COLOR_OFF = 0xFFB0BEC5;
    private static final int COLOR_ON = 0xFF43A047;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning early keeps the listener from firing when nothing changes, for example when
        // code sets the state it already has.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        // The ends of the track are half circles of radius h/2, and the thumb, at 80% of that
        // radius, sits centred in the left or right end. For example, at 100×40 px, r = 20, and
        // the thumb has radius 16 with its centre at x = 20 when off and x = 80 when on.
        float r = h / 2f;
        track.set(0, 0, w, h);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(checked ? w - r : r, r, r * 0.8f, paint);
    }
}
