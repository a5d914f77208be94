/*
 * Groups browsing history into one expandable section per calendar day, newest day first, and
 * prefixes the current day's header with the localized today label. refresh reloads every record
 * from HistoryDao, rebuilds groupTitles and children in matching order and notifies the list.
 * getGroup and getChild then index those two lists by the same group position. Favicons are
 * remembered in iconCache by normalized URL, so a record without icon bytes can borrow the icon
 * stored with another visit to the same page.
 */
package com.melrara.browser.activity.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrara.api.utils.BitmapUtils;
import com.melrara.browser.R;
import com.melrara.browser.bean.HistoryItem;
import com.melrara.browser.dao.HistoryDao;
import com.melrara.browser.utils.DateTimeUtils;
import com.melrara.browser.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class HistoryAdapter extends BaseExpandableListAdapter {

    // 编辑模式变量
    public boolean editMode = false;
    Context context;
    /**
     * Maps UrlUtils.normalizeUrl of a page URL to its icon bytes. The first bytes seen for a key
     * are kept and later ones never overwrite them. refresh does not empty this map, so icons
     * survive reloads.
     */
    public HashMap<String, byte[]> iconCache = new HashMap<>();
    /**
     * children.get(g) holds the records for the day titled groupTitles.get(g); both lists are
     * rebuilt together and must stay the same length.
     */
    ArrayList<List<HistoryItem>> children = new ArrayList<>();
    ArrayList<String> groupTitles = new ArrayList<>();

    @Override
    public final boolean hasStableIds() {
        return false;
    }
    public final void refresh() {
        List<HistoryItem> findAll = HistoryDao.getInstance().findAll();
        // Both lists are cleared first because groupByDate only appends to them.
        groupTitles.clear();
        children.clear();
        groupByDate(findAll);
        notifyDataSetChanged();
    }

    /**
     * Day keys come from formatting each createAt as yyyy-MM-dd. Sorting these strings in reverse
     * gives newest first, because zero-padded year, month and day compare the same as the dates.
     * For example, five records spread over two days give two keys, two titles and two children
     * lists, with each record in the list whose key equals its own.
     */
    final void groupByDate(List<HistoryItem> list) {
        Calendar instance = Calendar.getInstance();
        // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so these steps
        // truncate now to midnight and formatTime yields today's key.
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        String formatTime = DateTimeUtils.formatTime(instance.getTimeInMillis(), "yyyy-MM-dd");
        instance.add(6, -1);
        HashSet hashSet = new HashSet();
        for (HistoryItem createAt : list) {
            hashSet.add(DateTimeUtils.formatTime(createAt.getCreateAt(), "yyyy-MM-dd"));
        }
        // The set removes repeated days. Copying it into a list gives an indexable order that the
        // grouping loop below relies on.
        LinkedList linkedList = new LinkedList(hashSet);
        Collections.sort(linkedList, Collections.reverseOrder());
        Iterator it = linkedList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            String str = (String) it.next();
            Long parseTime = DateTimeUtils.parseTime("yyyy-MM-dd", str);
            // Only the key equal to today gets the today label plus two spaces; every other day
            // shows just month and day.
            if (formatTime.equals(str)) {
                ArrayList<String> arrayList = groupTitles;
                StringBuilder sb = new StringBuilder();
                sb.append(context.getResources().getString(R.string.favorite_history_today));
                sb.append("  ");
                sb.append(DateTimeUtils.formatTime(parseTime, "M月d日"));
                arrayList.add(sb.toString());
            } else {
                groupTitles.add(DateTimeUtils.formatTime(parseTime, "M月d日"));
            }
        }
        // For group i, linkedList.get(i) is the key that produced groupTitles.get(i), so each pass
        // scans the whole list for that day's records, which costs groups times records steps in
        // all. Records keep their findAll order within a group.
        for (int i = 0; i < groupTitles.size(); i++) {
            ArrayList arrayList2 = new ArrayList();
            for (int i2 = 0; i2 < list.size(); i2++) {
                String formatTime2 = DateTimeUtils.formatTime(list.get(i2).getCreateAt(), "yyyy-MM-dd");
                if (((String) linkedList.get(i)).equals(formatTime2)) {
                    arrayList2.add(list.get(i2));
                }
                String normalizeUrl = UrlUtils.normalizeUrl(list.get(i2).getUrl());
                // Icon caching runs inside this per-group scan, so each record is checked once per
                // group, but containsKey keeps only the first bytes for a URL.
                if (!(list.get(i2).getIconBytes() == null || this.iconCache.containsKey(normalizeUrl))) {
                    this.iconCache.put(normalizeUrl, list.get(i2).getIconBytes());
                }
            }
            this.children.add(arrayList2);
        }
    }

    @Override
    public final Object getChild(int i, int i2) {
        return this.children.get(i).get(i2);
    }

    @Override
    public final long getChildId(int i, int i2) {
        // Child ids are only positions within the group, and hasStableIds is false, so ids carry
        // no meaning across refreshes.
        return (long) i2;
    }

    final class ChildViewHolder {
        CheckBox checkBox;
        ImageView favicon;
        TextView titleView;
        TextView urlView;
    }

    @Override
    public final View getChildView(int i, int i2, boolean z, View view, ViewGroup viewGroup) {
        ChildViewHolder childViewHolder = new ChildViewHolder();
        if (view == null) {
            view = View.inflate(context, R.layout.history_group_item, null);
            childViewHolder.checkBox = (CheckBox) view.findViewById(R.id.history_delete_checkbox);
            childViewHolder.favicon = (ImageView) view.findViewById(R.id.favicon);
            childViewHolder.titleView = (TextView) view.findViewById(R.id.history_title);
            childViewHolder.urlView = (TextView) view.findViewById(R.id.history_url);
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        // Checkbox visibility follows editMode on every bind.
        if (editMode) {
            childViewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.checkBox.setVisibility(View.GONE);
        }
        HistoryItem historyItem = (HistoryItem) getChild(i, i2);
        childViewHolder.titleView.setText(historyItem.getTitle());
        childViewHolder.urlView.setText(historyItem.getUrl());
        String normalizeUrl = UrlUtils.normalizeUrl(historyItem.getUrl());
        // The icon is chosen in order. First comes the record's own bytes, which also seed the
        // cache if its URL is new. Next come bytes cached from another visit to the same
        // normalized URL. Last comes the default browser icon, which also clears an icon left on a
        // recycled row.
        if (historyItem.getIconBytes() != null) {
            if (!this.iconCache.containsKey(normalizeUrl)) {
                this.iconCache.put(normalizeUrl, historyItem.getIconBytes());
            }
            childViewHolder.favicon.setImageBitmap(BitmapUtils.decode(historyItem.getIconBytes()));
        } else if (this.iconCache.containsKey(normalizeUrl)) {
            childViewHolder.favicon.setImageBitmap(BitmapUtils.decode(this.iconCache.get(normalizeUrl)));
        } else {
            childViewHolder.favicon.setImageResource(R.drawable.app_web_browser);
        }
        return view;
    }

    @Override
    public final int getChildrenCount(int i) {
        // With no groups at all, any index gives 0; otherwise i must be a valid group position.
        if (this.children == null || this.children.size() <= 0) {
            return 0;
        }
        return this.children.get(i).size();
    }

    @Override
    public final Object getGroup(int i) {
        if (this.groupTitles == null || this.groupTitles.size() <= 0) {
            return null;
        }
        return this.groupTitles.get(i);
    }

    @Override
    public final int getGroupCount() {
        if (this.groupTitles != null) {
            return this.groupTitles.size();
        }
        return 0;
    }

    @Override
    public final long getGroupId(int i) {
        return (long) i;
    }

    @Override
    public final View getGroupView(int i, boolean z, View view, ViewGroup viewGroup) {
        String str = (String) getGroup(i);
        if (view == null) {
            // Header rows are reused as they are and only their text is reset; "layout_inflater"
            // is the system inflater service name.
            view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.history_group_header, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.history_group_header)).setText(str);
        return view;
    }

    @Override
    public final boolean isChildSelectable(int i, int i2) {
        return true;
    }
}
