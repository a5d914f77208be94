/*
 * Shows a tools menu as a grid inside a dialog whose layout fills the popup root, and a tap on
 * that root dismisses the dialog. initView creates the inflater and the adapter, and the adapter
 * uses that inflater when it builds rows. Each adapter row pairs an icon resource with a label
 * resource. The row at position 1 is rebuilt from the current tab's state, so the bookmark entry
 * matches the page being viewed when the grid draws.
 */
package com.melrara.browser.view.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.api.utils.ViewUtils;
import com.melrara.browser.R;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.activity.tab.WebTab;
import com.melrara.browser.base.BaseDialog;
import com.melrara.browser.dao.BookmarkDao;
import com.melrara.browser.webcore.MixedWebView;

public class MenuToolsDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    @Bind(R.id.agv_menu)
    GridView agv_menu;

    private LayoutInflater inflater;
    private MenuToolsAdater menuToolsAdater;

    @Override
    public int getLayoutID() {
        return R.layout.dialog_menu_popup;
    }

    @Override
    public void initView(View view) {
        // This must be set before the grid asks the adapter for views, because getView inflates
        // through this field.
        inflater = LayoutInflater.from(getContext());
        menuToolsAdater = new MenuToolsAdater();
        agv_menu.setAdapter(menuToolsAdater);

        agv_menu.setOnItemClickListener(this);
    }

    /**
     * The root layout surrounds the grid, so a tap outside the menu items closes the dialog.
     */
    @OnClick(R.id.layout_menu_popup_root)
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.layout_menu_popup_root:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public class MenuToolsAdater extends BaseAdapter {

        /**
         * Each entry is {drawable id, string id}. getView reads index 0 as the icon and index 1 as
         * the label, and it special-cases position 1, so adding or reordering rows changes which
         * entry gets the bookmark handling.
         */
        private int[][] menuArray = new int[][]{
                {R.drawable.menu_tools_no_pic, R.string.menu_tools_no_image},
                {R.drawable.menu_add_bookmark_selector, R.string.menu_add_bookmark,},
                {R.drawable.menu_tools_save_page, R.string.menu_tools_search_page},
                {R.drawable.menu_tools_save_page, R.string.menu_tools_save_page},
                {R.drawable.menu_tools_translate, R.string.menu_tools_translate}
        };

        @Override
        public int getCount() {
            return menuArray.length;
        }

        @Override
        public int[] getItem(int position) {
            return menuArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuToolsHolder holder;
            // Recycled rows keep their MenuToolsHolder in the view tag, which avoids repeating
            // findViewById. A row is only inflated when the grid has none to reuse.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.dialog_menu_popup_item, parent, false);
                holder = new MenuToolsHolder();
                holder.iv_menu_item = (ImageView) convertView.findViewById(R.id.iv_menu_item);
                holder.tv_menu_item = (TextView) convertView.findViewById(R.id.tv_menu_item);
                convertView.setTag(holder);
            } else {
                holder = (MenuToolsHolder) convertView.getTag();
            }

            int[] menu = getItem(position);
            // Every row first gets the defaults from menuArray. The switch below may then replace
            // them for specific positions.
            holder.iv_menu_item.setImageResource(menu[0]);
            holder.tv_menu_item.setText(menu[1]);

            switch (position) {
                // Bookmark row. Nothing changes if there is no current tab. On the home page the
                // label is disabled and a disabled icon is shown. Otherwise the label reflects
                // whether the current page's URL is already bookmarked.
                case 1: {
                    TabManager tabManager = TabManager.getInstance(getActivity());
                    WebTab currentTab = tabManager.getCurrentTab();
                    if (currentTab != null) {
                        boolean isHomePage = currentTab.isHomePage();
                        if (isHomePage) {
                            ViewUtils.setEnabledRecursive(holder.tv_menu_item, false);
                            holder.iv_menu_item.setImageResource(R.drawable.menu_add_bookmak_disable);
                        } else {
                            holder.iv_menu_item.setImageResource(R.drawable.menu_add_bookmark_selector);
                            MixedWebView webView = currentTab.webView;
                            // If the tab has no web view, the row keeps the default add-bookmark
                            // label set above.
                            if (webView != null) {
                                String url = webView.getUrl();
                                boolean bookmarked = BookmarkDao.getInstance().isBookmarked(url);
                                // For example, if the current page's URL is found by BookmarkDao,
                                // the label becomes menu_added_bookmark. For an unsaved page it
                                // stays menu_add_bookmark.
                                if (bookmarked) {
                                    ViewUtils.setEnabledRecursive(holder.iv_menu_item, true);
                                    holder.tv_menu_item.setText(R.string.menu_added_bookmark);
                                } else {
                                    ViewUtils.setEnabledRecursive(holder.iv_menu_item, false);
                                    holder.tv_menu_item.setText(R.string.menu_add_bookmark);
                                }
                            }
                        }
                    }
                    break;
                }
            }
            return convertView;
        }
    }

    /**
     * Caches the two child views of one grid row so getView can rebind a recycled row directly.
     */
    public class MenuToolsHolder {
        ImageView iv_menu_item;
        TextView tv_menu_item;
    }
}
