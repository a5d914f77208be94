/*
 * Shows the saved shortcut items as a list inside the add-shortcut activity and reports choices
 * back through a RecommendResultListener. A click passes the item with source 0. A long press
 * opens a one-entry menu that deletes the item from the list and from RecommendDao, posts event
 * 2017 and reports null so the activity resets its form. The list loads from
 * RecommendDao.getDisplayItems shortly after initView, and again whenever event 2017 arrives; the
 * activity also posts that event after a successful update.
 */
package com.melrara.browser.activity.recommend;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.bean.RecommendItem;
import com.melrara.browser.dao.RecommendDao;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.utils.RecommendUtils;
import com.melrara.browser.view.RecommendImageView;
import com.melrara.browser.view.dialog.MenuDialog;

import java.util.ArrayList;
import java.util.List;

public class AddedRecommendFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @Bind(R.id.existed_list) ListView mListView;
    RecommendListAdapter adapter;
    private Context context;

    /*触摸位置记录，用于弹出长按菜单*/
    private int touchX = 0;
    private int touchY = 0;

    private RecommendUtils.RecommendResultListener listener;
    /**
     * Set only through newInstance; a fragment created any other way has a null listener, so its
     * clicks and deletes report nothing.
     */
    public static AddedRecommendFragment newInstance(RecommendUtils.RecommendResultListener listener) {
        AddedRecommendFragment instance = new AddedRecommendFragment();
        instance.listener = listener;
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.speeddial_existed_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView(View root) {
        context = getContext();
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new RecommendListAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Records every touch and returns false, so the ListView still handles scrolling,
                // clicks and long presses as usual.
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                return false;
            }
        });
        // The first load runs on the main handler 20 ms after initView rather than inside it; the
        // adapter is already set by then.
        BrowserApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadList();
            }
        }, 20L);
    }

    @Override
    public void onEvent(EventInfo info) {
        // Event 2017 follows an update from the activity's confirm or a delete here, and the list
        // is read again rather than patched.
        if (info.getId() == 2017) {
            reloadList();
        }
        super.onEvent(info);
    }

    private void reloadList() {
        // setItems keeps the DAO's list object itself, so later removals through adapter.items act
        // on that same list.
        List<RecommendItem> list = RecommendDao.getInstance().getDisplayItems();
        adapter.setItems(list, context);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecommendItem item = (RecommendItem) mListView.getItemAtPosition(position);
        if (listener != null) {
            // Source 0 tells the activity that the data is a RecommendItem from this list, and the
            // activity then edits that very object.
            listener.onResult(0, position, item);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        final MenuDialog menu = new MenuDialog(getContext());

        final ArrayList<String> items = new ArrayList<>();
        items.add(getContext().getString(R.string.recommend_delete));
        menu.show(view, touchX, touchY, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                menu.dismiss();
                // The chosen row's text is matched against the same string resource. The steps
                // then run in order: removal from the adapter's list, then from RecommendDao, then
                // event 2017, a redraw, and finally a null result so the activity clears a form
                // that may still show the deleted item. position is the one captured at the long
                // press.
                if (items.get(pos).equals(ColorUtils.getContext().getString(R.string.recommend_delete))) {
                    RecommendItem listItem = (RecommendItem) mListView.getItemAtPosition(position);
                    if (adapter.items != null) {
                        adapter.items.remove(listItem);
                    }
                    RecommendDao.getInstance().remove(listItem);

                    EventBusUtils.postEvent(2017, null,null);

                    adapter.notifyDataSetChanged();

                    if(listener != null) {
                        listener.onResult(0, position, null);
                    }
                }
            }
        });

        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final class RecommendListAdapter extends BaseAdapter {
        List<RecommendItem> items;
        private Context context;

        public void setItems(List<RecommendItem> items, Context context) {
            this.items = items;
            this.context = context;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list, as before the first reload, reads as empty: count 0 and getItem null.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled. A new row is inflated with its ViewHolder stored as its tag only
            // when convertView is null; otherwise the tag's views are reused and refilled below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.speeddial_list_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.favorite_title);
                holder.iconView = (RecommendImageView) convertView.findViewById(R.id.favicon);
                holder.urlView = (TextView) convertView.findViewById(R.id.favorite_url);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // items is non-null here because getView is only asked for positions below getCount,
            // which is 0 while items is null.
            RecommendItem recomItem = items.get(position);

            holder.titleView.setText(recomItem.getTitle());
            holder.urlView.setText(recomItem.getUrl());
//加载icon
            holder.iconView.loadIcon(recomItem);

            return convertView;
        }

        final class ViewHolder {
            TextView titleView;
            TextView urlView;
            RecommendImageView iconView;

        }
    }
}
