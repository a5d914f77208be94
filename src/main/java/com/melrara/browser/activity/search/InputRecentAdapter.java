/*
 * Shows recent input entries in a RecyclerView and reports taps back to a listener. Rows are
 * inflated from the suggestion-item layout, and the holder's binder fills their fields; each row
 * shows the entry's text next to a fixed search icon. The owner replaces items and calls
 * notifyDataSetChanged itself. itemClickListener is read at click time, so it only has to be set
 * before the first tap.
 */
package com.melrara.browser.activity.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melrara.browser.BrowserApp;
import com.melrara.browser.R;
import com.melrara.browser.bean.InputRecentItem;

import java.util.ArrayList;
import java.util.List;

public class InputRecentAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    List<InputRecentItem> items = new ArrayList<>();

    /**
     * The inflater comes from the application context, so building the adapter does not depend on
     * any Activity.
     */
    public InputRecentAdapter() {
        inflater = LayoutInflater.from(BrowserApp.getAppContext());
    }

    OnItemClickListener itemClickListener;

    public class InputRecentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(R.id.tv_suggestion_item)
        TextView tv_suggestion_item;
        @Bind(R.id.iv_suggestion_item)
        ImageView iv_suggestion_item;

        public InputRecentHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A holder that is being removed or is not yet laid out reports NO_POSITION; indexing
            // items with -1 would throw.
            if (position == RecyclerView.NO_POSITION) return;
            if (itemClickListener != null) itemClickListener.onItemClick(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        InputRecentHolder recentHolder = (InputRecentHolder) holder;
        InputRecentItem recentItem = items.get(i);
        // A null entry leaves the recycled row showing whatever it last displayed.
        if (recentItem != null) {
            recentHolder.tv_suggestion_item.setText(recentItem.getContent());
            recentHolder.iv_suggestion_item.setImageResource(R.drawable.search_input_icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new InputRecentHolder(inflater.inflate(R.layout.layout_search_suggestion_item, viewGroup, false));
    }

    public interface OnItemClickListener {
        void onItemClick(InputRecentItem recentItem);
    }
}
