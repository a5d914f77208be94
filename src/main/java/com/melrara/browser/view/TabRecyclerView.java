package com.melrara.browser.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.melrara.api.utils.DisplayUtils;

/**
 * RecyclerView whose height is capped at five 50dp rows. At density 2 that is 500px.
 */
public class TabRecyclerView extends RecyclerView {
    public int maxHeight = 0;

    public TabRecyclerView(Context context) {
        this(context, null);
    }

    public TabRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = DisplayUtils.dpToPx(50.0F)*5;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int heightMode = MeasureSpec.getMode(heightSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);

        // Every mode is clamped to maxHeight; UNSPECIFIED becomes AT_MOST maxHeight. For example, a 700px EXACTLY spec
        // becomes 500px EXACTLY, and a 300px AT_MOST spec is left at 300px.
        if(heightMode == MeasureSpec.EXACTLY){
            heightSize = heightSize > maxHeight ? maxHeight : heightSize;
        }else if(heightMode == MeasureSpec.UNSPECIFIED){
            heightSize = maxHeight;
            heightMode = MeasureSpec.AT_MOST;
        }else if(heightMode == MeasureSpec.AT_MOST){
            heightSize = heightSize > maxHeight ? maxHeight : heightSize;
        }
        heightSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        super.onMeasure(widthSpec, heightSpec);
    }
}
