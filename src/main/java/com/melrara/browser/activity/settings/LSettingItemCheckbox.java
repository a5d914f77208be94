/*
 * Builds a settings row from a fixed layout that holds a left icon, left text, optional right text
 * and summary, an underline and a checkbox, styled from the LSettingView XML attributes. The
 * three-argument constructor inflates the layout, looks up the child views, applies the attributes
 * to them, then wires the clicks. A click anywhere on the row flips the checkbox. The checkbox
 * change listener mirrors each new state into the checked field and forwards it to the registered
 * item listener, so changes made through setCheckedState take that same path.
 */
package com.melrara.browser.activity.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrara.browser.R;

public class LSettingItemCheckbox extends RelativeLayout {

    /**
     * Holds what inflate returns; because the layout is attached to this view, that is this view
     * itself, and the lookups below search its inflated children.
     */
    private View rootView;
    RelativeLayout rootLayout;
    View underline;
    TextView leftTextView, rightTextView, summaryTextView;
    ImageView leftIconView;
    CheckBox checkBox;

    private int leftIconSize;
    private Drawable leftIconDrawable;

    private String leftText;
    private float rightTextSize;
    private int leftTextColor;
    private int rightTextColor;
    private int summaryTextColor;
    private float summaryTextSize;

    /**
     * Mirror of the checkbox state, written by the change listener, the row click and
     * setCheckedState, and read back through getCheckedState.
     */
    boolean checked; //按钮是否选中

    public LSettingItemCheckbox(Context context) {
        this(context, null);
    }

    public LSettingItemCheckbox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LSettingItemCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout must be inflated and its views found before applyAttributes runs, because
        // every attribute is written straight into one of these child views.
        rootView = inflate(context, R.layout.settingitem_checkbox, this);

        rootLayout = rootView.findViewById(R.id.rootLayout);
        underline = rootView.findViewById(R.id.underline);
        leftTextView = rootView.findViewById(R.id.tv_lefttext);
        rightTextView = rootView.findViewById(R.id.tv_righttext);
        leftIconView = rootView.findViewById(R.id.iv_lefticon);
        checkBox = rootView.findViewById(R.id.rightcheck);
        summaryTextView = rootView.findViewById(R.id.tv_summary);

        applyAttributes(context,attrs);

        // Set after the attributes so the checkbox shows whatever visibility the layout gives it.
        checkBox.setVisibility(View.VISIBLE);

        //整项点击事件
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // setChecked fires the change listener below when the state changes, so the
                    // item listener is notified from there, not here; e.g. a click on an unchecked
                    // row gives setChecked(true) and then onItemClick(true).
                    checkBox.setChecked(!checkBox.isChecked());
                // By now the change listener has already stored the same value, so the field and
                // the box stay in step.
                checked = checkBox.isChecked();
            }
        });

        //按钮事件
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                // Qualified with the outer class because the parameter named checked hides the
                // field.
                LSettingItemCheckbox.this.checked = checked;
                // Without a listener the state is still tracked; only the notification is skipped.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(checked);
                }
            }
        });
    }

    //获取自定义属性,初始化控件
    private void applyAttributes(Context context, AttributeSet attrs) {

        // Only attributes actually present are visited through getIndexCount and getIndex, so any
        // attribute left out of the XML is never touched and its view keeps the layout's value.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LSettingView);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);

            if (attr == R.styleable.LSettingView_leftText) {
                leftText = typedArray.getString(attr);
                leftTextView.setText(leftText);

            } else if (attr == R.styleable.LSettingView_leftIcon) {
                leftIconDrawable = typedArray.getDrawable(attr);
                // A missing drawable leaves the icon with the visibility the layout declares.
                if (leftIconDrawable != null) {
                    leftIconView.setImageDrawable(leftIconDrawable);
                    leftIconView.setVisibility(VISIBLE);
                }

            } else if (attr == R.styleable.LSettingView_leftIconSize) {
                // getDimension returns pixels as a float and the cast truncates them, e.g. 24.7 px
                // becomes 24; the same value is used for width and height, so the icon is square.
                leftIconSize = (int)typedArray.getDimension(attr, 16.0f);
                // The cast requires the icon's parent in the layout to be a RelativeLayout,
                // otherwise it throws ClassCastException.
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
                // The raw float goes to setTextSize(float), which reads it in sp, so 16 means 16sp
                // rather than 16 pixels.
                float leftTextSize = typedArray.getFloat(attr, 16.0f);
                leftTextView.setTextSize(leftTextSize);

            } else if (attr == R.styleable.LSettingView_bottomLine) {
                // Only false changes anything; true leaves the underline as the layout has it.
                boolean hasBottomLine = typedArray.getBoolean(attr, true);
                if (!hasBottomLine) {
                    underline.setVisibility(View.GONE);
                }

            } else if (attr == R.styleable.LSettingView_hasRightText) {
                Boolean hasRightText = typedArray.getBoolean(attr, false);
                if (hasRightText) {
                    rightTextView.setVisibility(View.VISIBLE);
                } else {
                    // continue only moves on to the next attribute, so false leaves the right text
                    // at its layout visibility rather than hiding it.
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
        // The TypedArray must be recycled once all values are read, and must not be used
        // afterwards.
        typedArray.recycle();
    }


    /**
     * Returns the mirrored field rather than asking the checkbox; the listener and the click paths
     * keep the two equal.
     */
    public boolean getCheckedState() {
        return checked;
    }

    public void setCheckedState(boolean state) {
        // If state differs from the box, this fires the change listener and so onItemClick, even
        // though the user did nothing; if it matches, nothing is fired.
        checkBox.setChecked(state);
        if (state) {
            checked = true;
        } else {
            checked = false;
        }
    }

    /**
     * A caller that sets its own click listener on this layout replaces the toggle handler
     * installed in the constructor.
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
     * Null until setmOnLSettingItemClick is called; once set, it receives the new checked value on
     * every change of the box.
     */
    private LSettingItem.OnItemClickListener onItemClickListener = null;

    /**
     * Only one listener is kept, so each call replaces the previous one, and passing null stops
     * notifications.
     */
    public void setmOnLSettingItemClick(LSettingItem.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
