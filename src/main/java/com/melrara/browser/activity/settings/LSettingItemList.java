/*
 * Builds a settings row from a fixed layout that holds a left icon, left text, optional right text
 * and summary, an underline and a right-hand icon, styled from the LSettingView XML attributes.
 * The constructor inflates the layout, finds the child views and applies the attributes. It then
 * uses the rightIconVisibility value read from them to show or hide the right icon. The row has no
 * toggle of its own: a click only forwards the checked field to the registered item listener, and
 * nothing in this class changes that field after construction.
 */
package com.melrara.browser.activity.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrara.browser.R;

public class LSettingItemList extends RelativeLayout {

    private View rootView;
    RelativeLayout rootLayout;
    View underline;
    TextView leftTextView, rightTextView, summaryTextView;
    ImageView leftIconView, rightIconView;

    private int leftIconSize;
    private Drawable leftIconDrawable, rightIconDrawable;

    private String leftText;
    private float rightTextSize;
    private int leftTextColor;
    private int rightTextColor;
    private int summaryTextColor;
    private float summaryTextSize;

    /**
     * 0 shows the right icon and 1 makes it invisible while it keeps its space; any other value
     * leaves the layout's visibility and also stops click notifications.
     */
    int rightIconVisibility; //右侧箭头是否可见
    /**
     * Set to false in the constructor and not written again in this class, so every click reports
     * false.
     */
    boolean checked; //按钮是否选中

    public LSettingItemList(Context context) {
        this(context, null);
    }

    public LSettingItemList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LSettingItemList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These defaults must be set before applyAttributes, which may overwrite
        // rightIconVisibility; without that attribute the icon shows.
        rightIconVisibility = 0;
        checked = false;
        // inflate attaches the layout to this view, and the lookups below must finish before
        // applyAttributes writes into the children.
        rootView = inflate(context, R.layout.settingitem_list, this);

        rootLayout = rootView.findViewById(R.id.rootLayout);
        underline = rootView.findViewById(R.id.underline);
        leftTextView = rootView.findViewById(R.id.tv_lefttext);
        rightTextView = rootView.findViewById(R.id.tv_righttext);
        leftIconView = rootView.findViewById(R.id.iv_lefticon);
        rightIconView = rootView.findViewById(R.id.iv_righticon);
        summaryTextView = rootView.findViewById(R.id.tv_summary);

        applyAttributes(context,attrs);

        // Must run after applyAttributes, since that is where rightIconVisibility is read; e.g.
        // rightIconVisibility 1 in XML gives INVISIBLE, so the row keeps its space for the icon.
        switch (rightIconVisibility) {
            case 0:
                rightIconView.setVisibility(View.VISIBLE);
                break;
            case 1:
                rightIconView.setVisibility(View.INVISIBLE);
                break;
        }

        //整项点击事件
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cases 0 and 1 both notify, so the icon's visibility does not decide whether the
                // click is reported; other values fall through the switch and nothing is sent.
                switch (rightIconVisibility) {//判断右侧选择符号是否显示
                    case 0:
                    case 1:
                        // Without a listener the click does nothing.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(checked);
                        }
                        break;
                }
            }
        });
    }

    //获取自定义属性,初始化控件
    private void applyAttributes(Context context, AttributeSet attrs) {

        // Only attributes present in the XML are visited, so anything left out keeps the layout's
        // own value.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LSettingView);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);

            if (attr == R.styleable.LSettingView_leftText) {
                leftText = typedArray.getString(attr);
                leftTextView.setText(leftText);

            } else if (attr == R.styleable.LSettingView_leftIcon) {
                leftIconDrawable = typedArray.getDrawable(attr);
                if (leftIconDrawable != null) {
                    leftIconView.setImageDrawable(leftIconDrawable);
                    leftIconView.setVisibility(VISIBLE);
                }

            } else if (attr == R.styleable.LSettingView_leftIconSize) {
                // Pixels from getDimension are truncated by the cast, e.g. 40.5 px gives 40, and
                // the result is used for both width and height.
                leftIconSize = (int)typedArray.getDimension(attr, 16.0f);
                // Requires the icon's parent in the layout to be a RelativeLayout, otherwise the
                // cast throws ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftIconView
                        .getLayoutParams();
                layoutParams.width = layoutParams.height = leftIconSize;
                leftIconView.setLayoutParams(layoutParams);

            } else if (attr == R.styleable.LSettingView_leftTextToRight) {
                int distance = (int)typedArray.getDimension(attr, 8.0f);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftTextView
                        .getLayoutParams();
                layoutParams.leftMargin = distance;
                leftTextView.setLayoutParams(layoutParams);

            } else if (attr == R.styleable.LSettingView_leftTextColor) {
                leftTextColor = typedArray.getColor(attr, Color.BLACK);
                leftTextView.setTextColor(leftTextColor);

            } else if (attr == R.styleable.LSettingView_leftTextSize) {
                // setTextSize(float) reads the value in sp, so 16 means 16sp.
                float leftTextSize = typedArray.getFloat(attr, 16.0f);
                leftTextView.setTextSize(leftTextSize);

            } else if (attr == R.styleable.LSettingView_bottomLine) {
                // Only false hides the underline; true leaves the layout's visibility.
                boolean hasBottomLine = typedArray.getBoolean(attr, true);
                if (!hasBottomLine) {
                    underline.setVisibility(View.GONE);
                }

            } else if (attr == R.styleable.LSettingView_rightIcon) {
                rightIconDrawable = typedArray.getDrawable(attr);
                // Applied even when the drawable is null, which clears the image.
                rightIconView.setImageDrawable(rightIconDrawable);

            } else if (attr == R.styleable.LSettingView_rightIconVisibility) {
                // Read as an int with no range check; the switch in the constructor decides which
                // values take effect.
                rightIconVisibility = typedArray.getInt(attr, 0);

            } else if (attr == R.styleable.LSettingView_hasRightText) {
                Boolean hasRightText = typedArray.getBoolean(attr, false);
                if (hasRightText) {
                    rightTextView.setVisibility(View.VISIBLE);
                } else {
                    // continue only skips to the next attribute, so false leaves the right text as
                    // the layout declares it.
                    continue;
                }

            } else if (attr == R.styleable.LSettingView_rightText) {
                String rightText = typedArray.getString(attr);
                rightTextView.setText(rightText);

            } else if (attr == R.styleable.LSettingView_rightTextSize) {
                rightTextSize = typedArray.getFloat(attr, 14.0f);
                rightTextView.setTextSize(rightTextSize);

            } else if (attr == R.styleable.LSettingView_rightTextColor) {
                rightTextColor = typedArray.getColor(attr, Color.GRAY);
                rightTextView.setTextColor(rightTextColor);

            } else if (attr == R.styleable.LSettingView_hasSummary) {
                Boolean hasSummary = typedArray.getBoolean(attr, false);
                if (hasSummary) {
                    summaryTextView.setVisibility(View.VISIBLE);
                } else {
                    continue;
                }

            } else if (attr == R.styleable.LSettingView_summary) {
                String summary = typedArray.getString(attr);
                summaryTextView.setText(summary);

            } else if (attr == R.styleable.LSettingView_summaryColor) {
                summaryTextColor = typedArray.getColor(attr, Color.GRAY);
                summaryTextView.setTextColor(summaryTextColor);

            } else if (attr == R.styleable.LSettingView_summarySize) {
                summaryTextSize = typedArray.getFloat(attr, 12.0f);
                summaryTextView.setTextSize(summaryTextSize);
            }
        }
        // Recycled once all attributes are copied out; the array must not be used after this.
        typedArray.recycle();
    }


    /**
     * Setting another click listener on this layout replaces the one that notifies the item
     * listener.
     */
    public RelativeLayout getmRootLayout() {
        return rootLayout;
    }

    public void setLeftText(String leftText) {
        leftTextView.setText(leftText);
    }

    public void setRightText(String rightText) {
        rightTextView.setText(rightText);
    }

    public void setSummaryText(String summaryText) {
        summaryTextView.setText(summaryText);
    }

    /**
     * Package-private and null by default; only one listener is kept, and each
     * setmOnLSettingItemClick call replaces it.
     */
    LSettingItem.OnItemClickListener onItemClickListener;

    public void setmOnLSettingItemClick(LSettingItem.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
