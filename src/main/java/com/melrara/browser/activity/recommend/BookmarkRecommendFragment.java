/*
 * Fills a ListView with page items from loadItems. A tapped row's source number, position and item
 * go to a listener. The history subclass reuses the layout, adapter and click handling and
 * overrides only loadItems and source, so those two methods decide the list contents and the
 * number reported. initView attaches the adapter and then assigns its items.
 */
package com.melrara.browser.activity.recommend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrara.api.utils.BitmapUtils;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.PageItem;
import com.melrara.browser.dao.BookmarkDao;
import com.melrara.browser.utils.RecommendUtils;

import java.util.List;

/**
 * Tab 1 of AddRecommendActivity, listing this user's bookmarks. A click hands the bookmark to the
 * listener with source 1.
 */
public class BookmarkRecommendFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    ListView mListView;
    /**
     * Set by newInstance; while it is null, clicks do nothing.
     */
    RecommendUtils.RecommendResultListener listener;
    /**
     * Created with the fragment, so it exists before initView attaches it to the list.
     */
    final PickAdapter adapter = new PickAdapter();

    public static BookmarkRecommendFragment newInstance(RecommendUtils.RecommendResultListener listener) {
        BookmarkRecommendFragment instance = new BookmarkRecommendFragment();
        instance.listener = listener;
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.speeddial_existed_list;
    }

    @Override
    public void initView(View root) {
        mListView = (ListView) root.findViewById(R.id.existed_list);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // The items are loaded again each time initView runs.
        adapter.items = loadItems();
    }

    List<? extends PageItem> loadItems() {
        return BookmarkDao.getInstance().findAll();
    }

    /**
     * Bookmarks report 1, and the history subclass returns 2.
     */
    int source() {
        return 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The item is taken from the adapter at the tapped position.
            listener.onResult(source(), position, adapter.getItem(position));
        }
    }

    /** Rows of bookmarks or history entries: icon, title and URL. */
    static final class PickAdapter extends BaseAdapter {
        List<? extends PageItem> items;

        @Override
        public int getCount() {
            // A null list, before initView assigns one, counts as empty, so no rows are shown.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Unlike getCount there is no null check; the list asks only for positions that
            // getCount allowed.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever the items change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and then recycled, so every view below is set on each
                // call to keep stale data out of a reused row.
                convertView = View.inflate(parent.getContext(), R.layout.favorite_item, null);
            }
            PageItem item = items.get(position);
            ((TextView) convertView.findViewById(R.id.favorite_title)).setText(item.getTitle());
            ((TextView) convertView.findViewById(R.id.favorite_url)).setText(item.getUrl());
            ImageView favicon = (ImageView) convertView.findViewById(R.id.favicon);
            // Non-null icon bytes are decoded. Empty or undecodable bytes give a null bitmap,
            // which shows no image rather than the default drawable.
            if (item.getIconBytes() != null) {
                favicon.setImageBitmap(BitmapUtils.decode(item.getIconBytes()));
            } else {
                favicon.setImageResource(R.drawable.app_web_browser);
            }
            return convertView;
        }
    }
}
