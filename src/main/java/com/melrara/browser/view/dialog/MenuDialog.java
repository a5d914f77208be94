package com.melrara.browser.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melrara.api.utils.DisplayUtils;

import java.util.List;

/**
 * Long-press menu: a list of labels shown at the touch point (screen coordinates), below it, or
 * above it with showAtUpSide. The caller picks the action by the clicked label and dismisses.
 */
public class MenuDialog extends BasePopupWindow {

    private ListView listView;

    public MenuDialog(Context context) {
        super(context);
    }

    @Override
    public View getContentView(Context context) {
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        return list;
    }

    @Override
    public void initView(View contentView) {
        listView = (ListView) contentView;
    }

    public void show(View anchor, int x, int y, List<String> items, AdapterView.OnItemClickListener listener) {
        show(anchor, x, y, items, listener, false);
    }

    public void showAtUpSide(View anchor, int x, int y, List<String> items, AdapterView.OnItemClickListener listener) {
        show(anchor, x, y, items, listener, true);
    }

    private void show(View anchor, int x, int y, List<String> items, AdapterView.OnItemClickListener listener,
                      boolean upSide) {
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(listener);
        int screenWidth = DisplayUtils.getScreenWidth();
        int screenHeight = DisplayUtils.getScreenHeight();
        int width = DisplayUtils.dpToPx(160.0f);
        setWidth(width);
        listView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int height = listView.getMeasuredHeight();
        // kept on the screen: left of the touch near the right edge, above it near the bottom
        int left = x + width > screenWidth ? Math.max(0, x - width) : x;
        int top = upSide || y + height > screenHeight ? Math.max(0, y - height) : y;
        showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
    }
}
