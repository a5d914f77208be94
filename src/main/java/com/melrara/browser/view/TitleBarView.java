/*
 * Builds a 48dp-high bar in code: a back label on the left, a single-line title in the centre, a
 * confirm slot on the right that shows either a label or an image, and a 1-pixel divider just
 * under the row. The constructor creates and adds every child first, then reads titleText,
 * confirmText and confirmImage from the layout attributes. Clicks go through two fixed click
 * listeners that read the back and confirm listener fields at click time, so those fields can be
 * set or replaced after the view exists.
 */
package com.melrara.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrara.browser.R;

/**
 * Title bar of the secondary screens: a back button on the left, the title in the middle, an
 * optional confirm button (text or image, from the layout or set in code) on the right and a divider
 * line at the bottom.
 */
public class TitleBarView extends RelativeLayout {

    private final TextView backView;
    private final TextView titleView;
    private final TextView confirmTextView;
    private final ImageView confirmImageView;
    private final View divider;
    private OnTitleBarBackListener backListener;
    private OnTitleBarConfirmListener confirmListener;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // dp truncates, so at a density of 2.75 this is 132 px and the padding below is 44 px; the
        // same height sets the row, the image square and the divider offset.
        int height = dp(48);
        int padding = dp(16);
        int textColor = getResources().getColor(R.color.base_text_color);

        // Reads backListener on each click instead of capturing it, so a listener set later takes
        // effect and a null one makes the click do nothing.
        OnClickListener back = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBackClick();
                }
            }
        };
        // Both confirm views get this one listener, so the text and the image trigger the same
        // onConfirmClick.
        OnClickListener confirm = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirmClick();
                }
            }
        };

        backView = new TextView(context);
        backView.setText(R.string.title_bar_back);
        backView.setTextColor(textColor);
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        backView.setGravity(Gravity.CENTER_VERTICAL);
        backView.setPadding(padding, 0, padding, 0);
        backView.setOnClickListener(back);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(backView, backParams);

        titleView = new TextView(context);
        titleView.setTextColor(textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        titleParams.addRule(CENTER_HORIZONTAL);
        addView(titleView, titleParams);

        confirmTextView = new TextView(context);
        confirmTextView.setTextColor(getResources().getColor(R.color.base_theme_color));
        confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        confirmTextView.setGravity(Gravity.CENTER_VERTICAL);
        confirmTextView.setPadding(padding, 0, padding, 0);
        confirmTextView.setOnClickListener(confirm);
        // Hidden until the layout gives confirmText, and setConfirmImageRes hides it again.
        confirmTextView.setVisibility(GONE);
        LayoutParams confirmParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        confirmParams.addRule(ALIGN_PARENT_RIGHT);
        addView(confirmTextView, confirmParams);

        confirmImageView = new ImageView(context);
        confirmImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        confirmImageView.setPadding(dp(12), dp(12), dp(12), dp(12));
        confirmImageView.setOnClickListener(confirm);
        confirmImageView.setVisibility(GONE);
        // A height-by-height square; 12dp padding on each side leaves the image 24dp, which
        // CENTER_INSIDE scales down to fit but never up.
        LayoutParams imageParams = new LayoutParams(height, height);
        imageParams.addRule(ALIGN_PARENT_RIGHT);
        addView(confirmImageView, imageParams);

        divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(R.color.base_line_color));
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // Offsetting by the row height puts the line directly under the row, so a wrap_content bar
        // is 48dp plus one pixel tall.
        dividerParams.topMargin = height;
        addView(divider, dividerParams);

        // With the one-argument constructor attrs is null, nothing is found, getString returns
        // null and the title starts empty.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        titleView.setText(ta.getString(R.styleable.TitleBarView_titleText));
        String confirmText = ta.getString(R.styleable.TitleBarView_confirmText);
        if (confirmText != null) {
            confirmTextView.setText(confirmText);
            confirmTextView.setVisibility(VISIBLE);
        }
        // 0 is the default and means no image; an image hides the confirm text set just above, so
        // when a layout sets both, the image wins.
        int confirmImage = ta.getResourceId(R.styleable.TitleBarView_confirmImage, 0);
        if (confirmImage != 0) {
            setConfirmImageRes(confirmImage);
        }
        // Must come after the last read, and the array is not used afterwards.
        ta.recycle();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleBarBackListener(OnTitleBarBackListener listener) {
        backListener = listener;
    }

    /**
     * A null listener leaves the confirm button shown but makes it do nothing.
     */
    public void setTitleBarConfirmListener(OnTitleBarConfirmListener listener) {
        confirmListener = listener;
    }

    public void setConfirmTextColor(int color) {
        confirmTextView.setTextColor(color);
    }

    /**
     * Shows the image as the confirm button in place of the confirm text.
     */
    public void setConfirmImageRes(int resId) {
        confirmImageView.setImageResource(resId);
        confirmImageView.setVisibility(VISIBLE);
        confirmTextView.setVisibility(GONE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden line also stops taking its pixel of height.
     */
    public void setDriverVisibility(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface OnTitleBarBackListener {
        void onBackClick();
    }

    public interface OnTitleBarConfirmListener {
        void onConfirmClick();
    }
}
