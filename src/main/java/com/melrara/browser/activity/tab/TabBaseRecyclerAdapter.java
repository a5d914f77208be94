/*
 * Shared base for the tab adapters. It holds the WebTab list, the inflater and the TabListener
 * that item views report to. Subclasses create and bind holders, while closeItem passes a swipe to
 * the listener's onTabSwiped. The listener, not this class, changes the tabs.
 */
package com.melrara.browser.activity.tab;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class TabBaseRecyclerAdapter <T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
    protected TabListener listener;
    protected LayoutInflater inflater;
    protected List<WebTab> items = new ArrayList<>();

    public TabBaseRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public final void closeItem(int position) {
        // Only the upper bound is checked here, so a negative position reaches the listener, which
        // does its own range check.
        if (getItemCount() > position) {
            if (listener != null) {
                listener.onTabSwiped(position);
            }
        }
    }

    public final void setListener(TabListener listener) {
        this.listener = listener;
    }

    public final void setItems(List<WebTab> items) {
        // A null or empty list is ignored and the old items stay. Otherwise the given list object
        // itself is kept and fully rebound.
        if (items != null && items.size() > 0) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
