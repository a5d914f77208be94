package com.melrara.browser.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The VPN connect page's ring of tick lines around the state circle. A value from 0 to 100 lights
 * that share of the ticks, clockwise from the top; the line animator turns the ring while
 * connecting. With no spacing the ticks are drawn as one closed ring (connected).
 */
public class VpnIndicatorView extends View {

    private static final int LINES = 60;
    private static final int COLOR_LIT = 0xFFFFFFFF;
    private static final int COLOR_DIM = 0x40FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;
    private float rotation;
    private boolean spacing = true;
    private ValueAnimator lineAnimator;
    private ValueAnimator valueAnimator;

    public VpnIndicatorView(Context context) {
        this(context, null);
    }

    public VpnIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Draws the ticks as one closed ring. */
    public void setLineNoneSpacing() {
        spacing = false;
        invalidate();
    }

    /** Back to the idle look: no lit ticks, no turning, ticks spaced. */
    public void reset() {
        stopLineAnimator();
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
        value = 0;
        spacing = true;
        invalidate();
    }

    /** Turns the ring once, or without end when repeat is true. */
    public void startLineAnimator(boolean repeat) {
        stopLineAnimator();
        lineAnimator = ValueAnimator.ofFloat(0f, 360f);
        lineAnimator.setDuration(1500);
        lineAnimator.setInterpolator(new LinearInterpolator());
        lineAnimator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
        lineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        lineAnimator.start();
    }

    public void stopLineAnimator() {
        if (lineAnimator != null) {
            lineAnimator.cancel();
            lineAnimator = null;
        }
        rotation = 0;
        invalidate();
    }

    /** Moves the lit share to the given value (0-100) over a few seconds. */
    public void setAnimValue(float target) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(value, target);
        valueAnimator.setDuration(3000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    /** Sets the lit share (0-100) at once. */
    public void setValue(float value) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLineAnimator();
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy) - 4;
        float len = outer * 0.15f;
        int lit = Math.round(LINES * Math.max(0f, Math.min(100f, value)) / 100f);
        if (!spacing) {
            paint.setStrokeWidth(len);
            paint.setColor(lit > 0 ? COLOR_LIT : COLOR_DIM);
            canvas.drawCircle(cx, cy, outer - len / 2, paint);
            return;
        }
        paint.setStrokeWidth(Math.max(2f, outer * 0.02f));
        canvas.save();
        canvas.rotate(rotation, cx, cy);
        for (int i = 0; i < LINES; i++) {
            paint.setColor(i < lit ? COLOR_LIT : COLOR_DIM);
            canvas.drawLine(cx, cy - outer, cx, cy - outer + len, paint);
            canvas.rotate(360f / LINES, cx, cy);
        }
        canvas.restore();
    }
}
