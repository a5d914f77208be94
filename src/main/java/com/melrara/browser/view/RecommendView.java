/*
 * Shows the home-page shortcut grid: a five-column RecyclerView over a list of RecommendItem in
 * which a null entry renders as the "add" card. showAndUpdateContentView installs the list and
 * refreshes the adapter. The adapter picks a view type per entry and binds a title and icon. A tap
 * reports an event and posts the item's URL on the event bus. A long press goes through
 * mLongClickListener to a two-entry menu placed at the last raw touch point, whose choices open
 * the URL in a new tab or remove the item through RecommendDao.
 */
package com.melrara.browser.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.browser.R;
import com.melrara.browser.activity.recommend.AddRecommendActivity;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.bean.RecommendItem;
import com.melrara.browser.dao.RecommendDao;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.view.dialog.MenuDialog;
import com.melrara.framework.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendView extends LinearLayout {
    /**
     * View type for an entry holding a real RecommendItem.
     */
    public static final int ITEM_TYPE_DEFAULT = 0;
    /**
     * View type for a null entry, which renders the card that launches AddRecommendActivity.
     */
    public static final int ITEM_TYPE_ADD = 1;

    private RecyclerView recyclerView;
    /**
     * Read directly by the adapter. Indexes passed to the menu handlers refer to positions in this
     * list.
     */
    private List<RecommendItem> recommendItems = new ArrayList<>();
    private RecommendAdapter recommendAdapter;
    private LayoutInflater inflater;
    /**
     * Forwards a long press, with the item index and raw screen coordinates, to
     * showMenuDialogAtPos.
     */
    private OnItemLongClickListener mLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onLongClick(View postion, int index, int positionX, int positionY) {
            showMenuDialogAtPos(postion, index, positionX, positionY);
        }
    };

    public RecommendView(Context context) {
        this(context, null);
    }

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(getContext());
        initView();
    }

    private void initView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Five columns per row. SpaceItemDecoration's pos >= 5 test relies on this count so that
        // the first row gets no top gap.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(6.0F)));
        recommendAdapter = new RecommendAdapter();
        recyclerView.setAdapter(recommendAdapter);
        recommendAdapter.setItemLongClickListener(mLongClickListener);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        Resources res = ColorUtils.getResources();
        // The same dp_16 margin is applied on both sides of the grid.
        int leftMargin = res.getDimensionPixelOffset(R.dimen.dp_16);
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = leftMargin;
        addView(recyclerView, layoutParams);
    }

    /**
     * Removes the stored item and posts event 2017. It neither edits recommendItems nor notifies
     * the adapter, so the grid only changes when a new list is passed to showAndUpdateContentView.
     * index must be in range or get throws.
     */
    private void deleteSpeeddialItem(int index) {
        RecommendItem item = recommendItems.get(index);
        RecommendDao.getInstance().remove(item);
        EventBusUtils.postEvent(2017, null, null);
    }

    private void openInNewTab(int index) {
        RecommendItem item = recommendItems.get(index);
        // Null entries and items with an empty URL are skipped silently, so no tab is opened for
        // them.
        if ((null != item) && (!TextUtils.isEmpty(item.getUrl()))) {
            TabManager.getInstance(getContext()).newTab(item.getUrl());
        }
    }

    /**
     * Builds a two-entry menu anchored at the given raw coordinates. index is captured by the
     * click callback, so it must still match recommendItems when the user picks an entry.
     */
    private void showMenuDialogAtPos(View postion, int index, int positionX, int positionY) {
        final MenuDialog menuDialog = new MenuDialog(getContext());
        final List<String> menuList = new ArrayList<>();
        menuList.add(getContext().getString(R.string.web_menu_open_new_window));
        menuList.add(getContext().getString(R.string.recommend_delete));
        menuDialog.showAtUpSide(postion, positionX, positionY, menuList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuDialog.dismiss();
                // Dispatch compares label text rather than position, so the order of menuList can
                // change without touching these branches.
                String text = menuList.get(position);
                if (text.equals(ColorUtils.getResources().getString(R.string.web_menu_open_new_window))) {
                    openInNewTab(index);
                } else if (text.equals(ColorUtils.getResources().getString(R.string.recommend_delete))) {
                    deleteSpeeddialItem(index);
                }
            }
        });

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    }

    public void showAndUpdateContentView(List<RecommendItem> list) {
        // The list is kept by reference and may gain a null entry below, so the caller's own list
        // changes too. It must be non-null and mutable. For example, 14 items become 15 entries
        // with the add card last, while 15 or more items get no add card.
        recommendItems = list;
        // a trailing null entry shows the "add" card
        if (list.size() < 15) {
            list.add(null);
        }

        // recommendAdapter is created in initView during construction, so this guard only matters
        // if that order changes.
        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Adapter over recommendItems. A null entry maps to the add card and every other entry maps to
     * a shortcut card.
     */
    public class RecommendAdapter extends RecyclerView.Adapter {

        /**
         * Last raw screen coordinates seen by any card's touch listener. They are shared across
         * rows and read when a long press fires.
         */
        private int mTouchPosition_X = 0;
        private int mTouchPosition_Y = 0;

        @Override
        public int getItemCount() {
            // A null list yields an empty grid rather than a crash.
            if (null == recommendItems) {
                return 0;
            }
            return recommendItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            RecommendItem item;
            // An out-of-range position is logged and treated as a normal card instead of throwing.
            try {
                item = recommendItems.get(position);
            } catch (Exception e) {
                LogUtils.logException(e);
                return ITEM_TYPE_DEFAULT;
            }
            if (item != null) {
                return ITEM_TYPE_DEFAULT;
            } else {
                return ITEM_TYPE_ADD;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The add card gets only a click handler, with no long-press menu or touch tracking.
            int type = getItemViewType(position);
            if (type == ITEM_TYPE_ADD) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // add item
                        EventReporter.trackEvent("lsbr_homepage_addshortcut");
                        Intent intent = new Intent(getContext(), AddRecommendActivity.class);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                // The cast holds because onCreateViewHolder builds a RecommendCardViewHolder for
                // every type other than ITEM_TYPE_ADD.
                final RecommendCardViewHolder viewHolder = (RecommendCardViewHolder) holder;
                final RecommendItem item = recommendItems.get(position);
                if (item != null) {
                    viewHolder.tv_recommend_item.setText(item.getTitle());
                    viewHolder.iv_recommend_item.loadIcon(item);
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // click and post event
                            Map<String, String> map = new HashMap<>();
                            // The reported location is 1-based, so position 0 is sent as "1".
                            map.put("location", (position + 1) + "");
                            map.put("url", item.getUrl());
                            map.put("name", item.getTitle());
                            EventReporter.trackEventWithParams("lsbr_homepage_shortcut", map);
                            // Posts event 1001 carrying the item's URL.
                            EventBusUtils.postEvent(1001, item.getUrl());
                        }
                    });

                    holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // long click
                            EventReporter.trackEvent("lsbr_addshotcut_deshotcut");
                            // Uses the coordinates the touch listener stored during this press, so
                            // the menu appears where the finger is. position is the one captured
                            // at bind time.
                            mLongClickListener.onLongClick(v, position, mTouchPosition_X, mTouchPosition_Y);
                            return true;
                        }
                    });
                    // remember the raw touch point to position the menu dialog
                    holder.itemView.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            mTouchPosition_X = (int) event.getRawX();
                            mTouchPosition_Y = (int) event.getRawY();

                            // Returning false leaves the event unconsumed, so the click and
                            // long-click handlers still run.
                            return false;
                        }
                    });
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view type inflates its own layout, and both layouts must contain
            // tv_recommend_item and iv_recommend_item for binding to succeed.
            if (viewType == ITEM_TYPE_ADD) {
                return new RecommendAddCardViewHolder(inflater.inflate(R.layout.layout_add_recommend_item, parent, false));
            } else {
                return new RecommendCardViewHolder(inflater.inflate(R.layout.layout_recommend_item, parent, false));
            }
        }

        private OnItemLongClickListener onItemLongClickListener;

        public void setItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
            this.onItemLongClickListener = onItemLongClickListener;
        }
    }

    /**
     * Holder for the add card. Its fields are package-private because ButterKnife.bind assigns
     * them directly from outside the class.
     */
    class RecommendAddCardViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_recommend_item)
        TextView tv_recommend_item;
        @Bind(R.id.iv_recommend_item)
        ImageView iv_recommend_item;

        public RecommendAddCardViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for a shortcut card. Its icon is a RecommendImageView so that onBindViewHolder can
     * call loadIcon on it.
     */
    class RecommendCardViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_recommend_item)
        TextView tv_recommend_item;
        @Bind(R.id.iv_recommend_item)
        RecommendImageView iv_recommend_item;

        public RecommendCardViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the pressed view, the item's index in recommendItems, and the raw screen x/y of the
     * touch.
     */
    public interface OnItemLongClickListener {
        void onLongClick(View postion, int index, int positionX, int positionY);
    }

    /**
     * Adds vertical spacing only: each item at adapter position 5 or above gets a top gap of space
     * pixels. For example, position 4 gets 0 and position 5 gets space. NO_POSITION (-1) also
     * falls into the zero branch.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildAdapterPosition(view);
            if (pos >= 5) {
                outRect.top = space;
            } else {
                outRect.top = 0;
            }
        }
    }
}
