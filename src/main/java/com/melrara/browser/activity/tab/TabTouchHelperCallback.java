/*
 * Configures ItemTouchHelper for tab items. Cards are swiped up and list rows left or right, and a
 * finished swipe asks the adapter to close that item. While swiping, the item fades with distance,
 * and clearView restores full opacity so reused views are not left faded. No drag directions are
 * set, so items are only swiped, never dragged.
 */
package com.melrara.browser.activity.tab;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class TabTouchHelperCallback extends ItemTouchHelper.Callback {
    public TabBaseRecyclerAdapter adapter;
    public TabTouchHelperCallback(TabBaseRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // If the item has already left the adapter, getAdapterPosition gives -1, which the
        // fragment's range check then rejects.
        adapter.closeItem(viewHolder.getAdapterPosition());
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1);
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        if(adapter instanceof TabCardAdapter){
            // makeMovementFlags takes drag flags first and swipe flags second. Drag stays 0 and
            // cards swipe only upward.
            dragFlags = makeMovementFlags(0, ItemTouchHelper.UP);
        }
        else{
            dragFlags = makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
        }
        return dragFlags;
    }

    /**每个ViewHolder之间有互动时回调。你可以控制拖动相应位置的ViewHolder时，是不是要有交换ViewHolder的动画，
     * 如果这个方法的返回值为false的话，当你拖到相应位置，松开手指时，ViewHolder会优雅的飞回原位，而不是移动到你拖动停留那里
     */
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Holders of different view types never swap. Otherwise true is returned without
        // reordering the adapter's list.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // 当item被拖动到新位置（即将替换新位置时），回调此方法,可以不用实现
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        return true;
    }

    @Override
    public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE ) {
            if(adapter instanceof TabCardAdapter){
                // Cards fade linearly with vertical distance: a 600 px card moved -300 px gets
                // alpha 0.5. Returning here skips the superclass, so only this translation
                // applies.
                float alpha = 1.0f - Math.abs(dY) / (float) viewHolder.itemView.getHeight();
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationY(dY);
                return;
            }
            // Rows fade with horizontal distance plus 0.5 px: a 1000 px row at dX 500 gets alpha
            // 0.4995. The superclass then applies the default translation.
            float alpha = 1.0f - (Math.abs(dX) + 0.5f) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
    @Override
    public final float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A swipe counts once the item has moved 10% of its size, for example 60 px up for a 600
        // px card.
        return 0.1f;
    }

}
