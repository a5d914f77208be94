/*
 * Card-style adapter for the tab overview. Each item is a card of fixed pixel size centred in its
 * row, showing the tab's title and thumbnail, with a close button styled for incognito mode.
 * setCardSize must be called with non-zero sizes before items are bound. Card and close taps
 * report the bound position to the listener, and updateCloseIcons restyles visible holders when
 * the incognito setting changes.
 */
package com.melrara.browser.activity.tab;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melrara.browser.R;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.ImageLoadUtils;

public class TabCardAdapter extends TabBaseRecyclerAdapter<TabCardAdapter.TabItemViewHolder> {
    /**
     * Card size in pixels; both stay 0 until setCardSize is called.
     */
    private int cardWidth, cardHeight;

    public TabCardAdapter(Context context){
        super(context);
    }

    public final void setCardSize(int width, int height) {
        cardWidth = width;
        cardHeight = height;
    }

    public class TabItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.rlayout_tab_item) RelativeLayout rlayout_tab_item;
        @Bind(R.id.iv_tab_item) ImageView iv_tab_item;
        @Bind(R.id.tv_tab_title) TextView tv_tab_title;
        @Bind(R.id.fl_tab_close) View fl_tab_close;

        public TabItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public final void updateCloseButton() {
            boolean incognitoMode = AppSettings.getInstance().isIncognito();
            // Incognito mode selects the alternate close selector; otherwise the normal one is
            // used.
            fl_tab_close.setBackgroundResource(incognitoMode? R.drawable.tab_item_close_ignore_selector : R.drawable.tab_item_close_selector);
        }
    }

    public final void updateCloseIcons(RecyclerView recyclerView) {
        for (int i = 0; i < getItemCount(); i++) {
            // Items that are not laid out return null and fail the instanceof check, so only
            // visible holders change. The rest are restyled when bound, because onBindViewHolder
            // calls updateCloseButton.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof TabItemViewHolder) {
                ((TabItemViewHolder) holder).updateCloseButton();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.layout_tab_item, parent, false);
        return new TabItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rw, final int position) {
        TabItemViewHolder viewHolder = (TabItemViewHolder) rw;
        // With either size 0 nothing is bound, not even the title or the click listeners.
        if (cardWidth == 0 || cardHeight == 0) {
            return;
        }
        // New params are built on each bind so the card takes the current size, centred within its
        // row.
        RelativeLayout.LayoutParams itemParam = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        itemParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewHolder.rlayout_tab_item.setLayoutParams(itemParam);
        WebTab tab = items.get(position);
        // A null tab keeps the new size but gets no title, image or listeners.
        if (tab == null) {
            return;
        }
        viewHolder.tv_tab_title.setText(items.get(position).getDisplayTitle());

        if (tab.thumbnail != null) {
            ImageLoadUtils.loadImage(viewHolder.iv_tab_item, tab.thumbnail, 0);
        }else {
            viewHolder.iv_tab_item.setImageBitmap(null);
            viewHolder.iv_tab_item.setBackgroundResource(R.color.white);
        }

        // The position is fixed at bind time. The listener is not null-checked here, so
        // setListener must be called before the user can tap.
        viewHolder.rlayout_tab_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTabClicked(position);
            }
        });

        viewHolder.fl_tab_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTabRemoved(position);
            }
        });

        viewHolder.updateCloseButton();
    }
}
