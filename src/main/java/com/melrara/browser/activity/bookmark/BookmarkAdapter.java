/*
 * Feeds the bookmark list from whatever BookmarkDao.findAll returned at the last refresh, so
 * refresh must run before rows are shown and again after stored bookmarks change. Each row shows a
 * title, a URL and a favicon. In selection mode it also shows a checkbox whose tick comes from
 * selectedUrls rather than from the row itself, so the owning screen edits selectionMode and
 * selectedUrls and then calls notifyDataSetChanged.
 */
package com.melrara.browser.activity.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrara.api.utils.BitmapUtils;
import com.melrara.browser.R;
import com.melrara.browser.bean.BookmarkItem;
import com.melrara.browser.dao.BookmarkDao;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkAdapter extends BaseAdapter {
    Context context;
    List<BookmarkItem> bookmarks;
    // 编辑模式变量
    public boolean selectionMode = false;

    /**
     * Holds the URLs of ticked rows. A row counts as selected when its URL is in this list, so two
     * bookmarks with the same URL tick together.
     */
    public ArrayList<String> selectedUrls = new ArrayList<>();

    public final void refresh() {
        bookmarks = BookmarkDao.getInstance().findAll();
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        if (bookmarks == null) {
            return 0;
        }
        return bookmarks.size();
    }

    @Override
    public final Object getItem(int i) {
        if (bookmarks == null) {
            return null;
        }
        return bookmarks.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Every row reports id 0, so rows are told apart by position only.
        return 0L;
    }

    final class ViewHolder {
        CheckBox checkBox;
        TextView titleView;
        TextView urlView;
        ImageView favicon;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.favorite_item, null);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.favorite_delete_checkbox);
            viewHolder.titleView = (TextView) view.findViewById(R.id.favorite_title);
            viewHolder.favicon = (ImageView) view.findViewById(R.id.favicon);
            viewHolder.urlView = (TextView) view.findViewById(R.id.favorite_url);
            view.setTag(viewHolder);
        } else {
            // A recycled row carries its holder in the view tag, which was set when the row was
            // first inflated.
            viewHolder = (ViewHolder) view.getTag();
        }
        if (selectionMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        viewHolder.titleView.setText(bookmarks.get(i).getTitle());
        viewHolder.urlView.setText(bookmarks.get(i).getUrl());
        // A stored icon is decoded on every bind. Without one, the generic browser icon is set,
        // which also replaces a favicon left over on a recycled row.
        if (bookmarks.get(i).getIconBytes() != null) {
            Bitmap decode = BitmapUtils.decode(bookmarks.get(i).getIconBytes());
            viewHolder.favicon.setImageBitmap(decode);
        } else {
            viewHolder.favicon.setImageResource(R.drawable.app_web_browser);
        }
        // The tick is set both ways because a recycled row may still be checked from the item it
        // showed before.
        if (selectedUrls.contains(bookmarks.get(i).getUrl())) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        return view;
    }
}
