/*
 * Keeps a row of equal-width text tabs in step with a ViewPager and draws a sliding line under the
 * current tab. setViewPager must be called after the pager has its adapter, because the tabs are
 * built once from the adapter's count and titles. It installs a pager listener that records the
 * position and the scroll offset, redraws, and passes each event on to the delegate. onDraw then
 * places the line from those two fields, so the line follows a swipe continuously.
 */
package com.melrara.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrara.browser.R;

/**
 * The tab strip over a ViewPager: one tab per page title, sharing the width; a tap selects the
 * page and a line marks the current one. Page changes go to the listener given by
 * setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * This is the scroll view's only child. Its children are the tabs in page order, so child i is
     * page i.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    /**
     * Written by the pager listener and read by onDraw. The offset runs from 0 towards 1 as the
     * drag moves to the next page.
     */
    private int currentPosition;
    private float currentOffset;
    /**
     * Kept in pixels, so tabs built later by setViewPager use the size last given to setTextSize;
     * it starts at 14sp.
     */
    private int textSizePx;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to the strip's width so the weight-1 tabs share it
        // evenly. setWillNotDraw(false) is needed for onDraw to run on this ViewGroup.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(getResources().getColor(R.color.favorite_history_tab_strip));
        textSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // The delegate is read at each event, so setOnPageChangeListener works whether it is
        // called before or after this method.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                currentPosition = position;
                currentOffset = offset;
                invalidate();
                if (delegate != null) {
                    delegate.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentOffset = 0;
                invalidate();
                if (delegate != null) {
                    delegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        });
        // Old tabs are removed first, so a repeated call rebuilds the tabs from the pager's
        // current adapter.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 gives every tab the same share of the strip, whatever the
            // length of its title.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Set here so the line sits under the pager's current page before any scroll event
        // arrives.
        currentPosition = pager.getCurrentItem();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setTextSize(int px) {
        textSizePx = px;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    /** Colours tab position with selectedColorRes and every other tab with colorRes. */
    public void changeTabTextColor(int position, int selectedColorRes, int colorRes) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(
                    getResources().getColor(i == position ? selectedColorRes : colorRes));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null when no tab exists at that position, for example before
        // setViewPager, and then nothing is drawn.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        // The line is as wide as the current tab and is shifted by the offset times that width,
        // which with equal tabs slides it onto the next tab. For example, with tabs 300 px wide,
        // position 1 and offset 0.5, left = 300 + 150 = 450.
        float left = tab.getLeft() + currentOffset * tab.getWidth();
        int height = getHeight();
        // The line is 2 dp tall and sits on the strip's bottom edge.
        float lineHeight = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, height - lineHeight, left + tab.getWidth(), height, indicatorPaint);
    }
}
