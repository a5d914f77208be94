/*
 * Plain list adapter for tabs. Each row shows a tab's display title and a close control. Tapping
 * the row or the close control passes the row's bound position to the listener, if one is set.
 */
package com.melrara.browser.activity.tab;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melrara.browser.R;

public class TabListAdapter extends TabBaseRecyclerAdapter<TabListAdapter.TabListViewHolder> {

    public TabListAdapter(Context context){
        super(context);
    }

    public class TabListViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_tab_item) TextView tv_tab_item;
        @Bind(R.id.tab_item_close) View tab_item_close;

        public TabListViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates tab_list_item without attaching it, since RecyclerView adds it itself.
        View itemView = inflater.inflate(R.layout.tab_list_item, parent, false);
        return new TabListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rw, final int position) {
        TabListViewHolder viewHolder = (TabListViewHolder) rw;

        WebTab tab = items.get(position);
        // A null entry leaves the title text as it was, but the listeners below are still set.
        if (tab != null) {
            viewHolder.tv_tab_item.setText(tab.getDisplayTitle());
        }

        // The position is captured when bound, so it goes stale after a removal unless the rows
        // are rebound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the card adapter, taps are dropped while no listener is set.
                if (listener != null) {
                    listener.onTabClicked(position);
                }
            }
        });

        viewHolder.tab_item_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabRemoved(position);
                }
            }
        });
    }
}
