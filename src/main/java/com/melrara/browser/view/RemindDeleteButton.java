/*
 * A two-stage delete control that starts as an icon alone. The first click() widens it to
 * maxWidht, shows the label and slides it in over 200 ms. A second click() notifies the listener,
 * then close() slides it back by moveSpace and hides the label. isAnimRuning blocks overlapping
 * animations, and isOpen is just the label's visibility. Its image, sizes, text and colour come
 * from the RemindDeleteButton styleable, and an image is mandatory.
 */
package com.melrara.browser.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrara.browser.R;
import com.melrara.framework.util.LogUtils;

public class RemindDeleteButton extends LinearLayout {

    /**
     * click() only confirms and closes when this is set. Without a listener, an open button stays
     * open on further clicks.
     */
    public OnRemindDeleteListener onRemindDeleteListener;
    ImageView imageView;
    TextView textView;
    private String text;
    /**
     * Text size in pixels, used when the attribute is absent.
     */
    private int textSize = 30;
    private int textColor = 0;
    private int textPadding = 0;
    private int padding = 0;
    private int imageRes = 0;
    private int imageSize = 0;
    /**
     * Collapsed width, equal to the icon size.
     */
    private int minWidth;
    private int maxWidht;
    /**
     * Horizontal slide distance in pixels for both animations, derived from the measured label
     * width.
     */
    private int moveSpace;
    /**
     * Set while an open or close animation runs so that a second call is ignored rather than
     * stacked.
     */
    private boolean isAnimRuning = false;

    public RemindDeleteButton(Context context) {
        this(context, null);
    }

    public RemindDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    /**
     * Widens the view before revealing the label, then animates translationX from moveSpace to 0,
     * so the control slides in from the right. getLayoutParams() must be non-null, which means the
     * view needs layout params.
     */
    private void open() {
        if (isAnimRuning)
            return;
        isAnimRuning = true;
        getLayoutParams().width = maxWidht;
        requestLayout();
        textView.setVisibility(VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", moveSpace, 0);
        objectAnimator.setDuration(200);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared on both end and cancel; otherwise later open or close calls would be
                // blocked for good.
                isAnimRuning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimRuning = false;

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    public void click() {
        // The label's visibility decides the stage: hidden means collapsed, so the first click
        // only opens.
        if (textView.getVisibility() == GONE) {
            open();
        } else {
            if (onRemindDeleteListener != null) {
                onRemindDeleteListener.onClick();
                // The listener is notified before the closing animation starts.
                close();
            }
        }
    }

    public void close() {
        // Skips the animation when the label is already hidden or another animation is running.
        if (!isOpen())
            return;

        if (isAnimRuning)
            return;
        isAnimRuning = true;
        // Slides the control out to the right by moveSpace before the layout is changed at the
        // end.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, moveSpace);
        objectAnimator.setDuration(200);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.logDebug("width=====" + getWidth());
                // The casts below require the parent to be a RelativeLayout, otherwise
                // ClassCastException is thrown. The width is pinned to the current getWidth() when
                // the label is hidden.
                textView.setVisibility(GONE);
                ((RelativeLayout.LayoutParams) getLayoutParams()).width = getWidth();
                ((RelativeLayout.LayoutParams) getLayoutParams()).alignWithParent = true;
                requestLayout();
                isAnimRuning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimRuning = false;

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    public void initView(AttributeSet attrs) {

        // Attributes are read by raw index: 0 image, 1 image size, 2 text, 3 colour, 4 text
        // padding, 5 text size. These must follow the styleable's declaration order.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RemindDeleteButton, 0, 0);
        if (typedArray != null) {
            imageRes = typedArray.getResourceId(0, 0);
            imageSize = typedArray.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.search_history_delete_icon_size));
            text = typedArray.getString(2);
            textSize = typedArray.getDimensionPixelOffset(5, textSize);
            textColor = typedArray.getColor(3, Color.WHITE);
            // Defaults to -1 when absent, and that value flows into both the start margin and
            // moveSpace.
            textPadding = typedArray.getDimensionPixelOffset(4, -1);

        }
        typedArray.recycle();

        // The image attribute is required, and construction fails with NullPointerException
        // without it.
        if (imageRes == 0) {
            throw new NullPointerException("image parameter must not be null");
        }
        imageView = new ImageView(getContext());
        imageView.setImageResource(imageRes);
        addView(imageView, new LinearLayoutCompat.LayoutParams(imageSize, imageSize));

        minWidth = imageSize;
        textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        TextPaint paint = textView.getPaint();

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // setMarginStart needs API 17. Older versions fall back to a left margin.
        if (Build.VERSION.SDK_INT >= 17) {
            layoutParams.setMarginStart(textPadding);
        } else {
            layoutParams.leftMargin = textPadding;
        }
        addView(textView, layoutParams);
        // The label starts hidden, so the button starts closed and isOpen() is false.
        textView.setVisibility(GONE);

        // padding is still 0 at this point, so moveSpace is the label width plus textPadding. For
        // example, a 100 px label with 8 px padding gives 108.
        moveSpace = (int) paint.measureText(text) + textPadding + padding * 2;


        padding = getPaddingLeft();
        // Opened width is the icon plus moveSpace plus left padding on both sides. For example, 48
        // + 108 + 2 × 10 = 176 px.
        maxWidht = minWidth + moveSpace + padding * 2;
    }

    public boolean isOpen() {
        // This becomes true as soon as open() starts and stays true until a close animation ends.
        return textView.getVisibility() == VISIBLE;
    }

    public void setOnRemindDeleteListener(OnRemindDeleteListener onRemindDeleteListener) {
        this.onRemindDeleteListener = onRemindDeleteListener;
    }

    /**
     * Called when the user clicks the button a second time, while it is open.
     */
    public interface OnRemindDeleteListener {
        public void onClick();
    }
}
