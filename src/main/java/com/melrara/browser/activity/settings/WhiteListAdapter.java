/*
 * Adapts a list of ad-block whitelist entries to rows that show each entry's host name with a
 * delete checkbox. editMode shows or hides the checkboxes, and checkedUrls holds the host names
 * whose boxes are ticked. getView reads both public fields each time a row is bound.
 */
package com.melrara.browser.activity.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melrara.browser.R;
import com.melrara.browser.bean.AdvBlockWhite;

import java.util.ArrayList;
import java.util.List;

public final class WhiteListAdapter extends BaseAdapter {

    Context context;
    List<AdvBlockWhite> items;

    public boolean editMode = false;
    /**
     * Entries are matched by host name, so two entries with the same host share one checked state.
     */
    public ArrayList<String> checkedUrls = new ArrayList<String>();

    @Override
    public final int getCount() {
        // A null list behaves as empty.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        if (items == null) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Only newly inflated rows look up their views. Recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adv_white_item, null);
            holder.deleteCheckBox = (CheckBox) convertView.findViewById(R.id.adv_white_delete_checkbox);
            holder.urlText = (TextView) convertView.findViewById(R.id.adv_white_url);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (editMode) {
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.deleteCheckBox.setVisibility(View.GONE);
        }
        holder.urlText.setText(items.get(position).getHostName());
        // Both branches set the state because a recycled row still carries the tick of the row it
        // showed before.
        if(checkedUrls.contains(items.get(position).getHostName())){
            holder.deleteCheckBox.setChecked(true);
        }else{
            holder.deleteCheckBox.setChecked(false);
        }
        return convertView;
    }

    final class ViewHolder {
        CheckBox deleteCheckBox;
        TextView urlText;
    }
}
