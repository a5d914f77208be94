/*
 * A horizontal LinearLayoutManager whose smooth scrolls run at an adjustable pace and whose layout
 * pass does not let an IndexOutOfBoundsException escape. Each call to smoothScrollToPosition
 * builds a new LinearSmoothScroller that asks this manager for the scroll direction and takes its
 * per-pixel time from scrollSpeedFactor. Changing that field, directly or through setSpeedSlow,
 * therefore affects only smooth scrolls started afterwards.
 */
package com.melrara.browser.activity.tab;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    /**
     * Milliseconds per dp of scrolling. It is divided by the screen density, so 0.03 on a density
     * of 3 gives 0.01 ms per pixel, and 1000 px take about 10 ms.
     */
    public float scrollSpeedFactor = 0.03f;
    public Context context;
    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
        this.context = context;
    }

    // slows the smooth scrolls of the tab cards down to 0.3 ms per dp
    public final void setSpeedSlow() {
        scrollSpeedFactor = 0.3f;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try{
            // The exception is printed and dropped, so this layout pass ends where it threw
            // instead of propagating to the RecyclerView.
            super.onLayoutChildren(recycler, state);
        }catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public final PointF computeScrollVectorForPosition(int i) {
                // Direction comes from this manager's own layout. Since it is horizontal, the
                // vector points along x toward the target.
                return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(i);
            }

            @Override
            public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return scrollSpeedFactor / displayMetrics.density;
            }
        };
        // A fresh scroller is made and started for every request, so it reads the current
        // scrollSpeedFactor.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
