/*
 * Adds a shortcut item to the stored recommendation list and turns the result code into a toast.
 * addRecommendItem reads the displayed items from RecommendDao, checks for duplicates and the
 * limit of 15, copies the item, and posts event 2017 after a successful insert.
 */
package com.melrara.browser.utils;

import android.content.Context;

import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.bean.RecommendItem;
import com.melrara.browser.dao.RecommendDao;
import com.melrara.framework.util.ToastUtils;

import java.util.List;

public final class RecommendUtils {
    /**
     * 添加点击推荐项
     * @param item 待添加到数据库的数据
     * @return  -1  代表超过上限，0 已存在，1 成功
     */
    public static int addRecommendItem(RecommendItem item) {
        List<RecommendItem> recommendList = RecommendDao.getInstance().getDisplayItems();

        // The duplicate check runs before the size check, so a URL already present returns 0 even
        // when the list is full. Matching is on exact URL text, and null entries are skipped.
        for (int i = 0; i < recommendList.size(); i++) {
            RecommendItem recommendItem = recommendList.get(i);
            if (recommendItem == null) {
                continue;
            }

            if (recommendItem.getUrl().equals(item.getUrl())) {
                return 0;
            }
        }

        if (recommendList.size() >= 15) {
            return -1;
        }

        // A fresh copy is built and inserted; the caller's object itself is not stored.
        RecommendItem ri = new RecommendItem();
        ri.setTitle(item.getTitle());
        ri.setUrl(item.getUrl());
        ri.setColor(item.getColor());
        ri.setIcon(item.getIcon());
        ri.setIconBytes(item.getIconBytes());
        // An item with no icon, color -1 and no icon bytes borrows its look from a stored item
        // that isSameUrl matches. The last match wins, and any exception, such as a null entry, is
        // ignored.
        if (ri.getIcon() == null && ri.getColor() == -1 && ri.getIconBytes() == null) {
            for (int i = 0; i < recommendList.size(); i++) {
                RecommendItem recommendItem = recommendList.get(i);
                try {
                    if (UrlUtils.isSameUrl(recommendItem.getUrl(), ri.getUrl())) {
                        ri.setColor(recommendItem.getColor());
                        ri.setIcon(recommendItem.getIcon());
                        ri.setIconBytes(recommendItem.getIconBytes());
                    }
                } catch (Exception e) {
                }
            }
        }

        // The return value is the DAO's insert state, and only 1 posts the event.
        int state = RecommendDao.getInstance().insert(ri);
        if (state == 1) {
            EventBusUtils.postEvent(2017, null, null);
        }
        return state;
    }

    /**
     * Shows the toast for a state code: 1 added, 0 already present, -1 list full, and -2 and -3
     * the title and URL input prompts. States 1 and -1 are also reported as events, and any other
     * value shows nothing.
     */
    public static void showAddResult(Context context, int state) {
        int toast;
        switch (state) {
            case 1:
                EventReporter.trackEvent("lsbr_addshotcut_success");
                ToastUtils.showToast(context, R.string.recommend_add_success);
                break;
            case 0:
                toast = R.string.recommend_addfaile_existed;
                ToastUtils.showToast(context, toast);
                break;
            case -1:
                EventReporter.trackEvent("lsbr_addshotcut_full");
                toast = R.string.recommend_addfaile_full;
                ToastUtils.showToast(context, toast);
                break;
            case -2:
                toast = R.string.favorite_history_favorite_edit_title_intput_tip;
                ToastUtils.showToast(context, toast);
                break;
            case -3:
                toast = R.string.favorite_history_favorite_edit_url_input_tip;
                ToastUtils.showToast(context, toast);
                break;
        }
    }

    public interface RecommendResultListener {
        void onResult(int state, int index, Object object);
    }
}
