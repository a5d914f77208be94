package com.melrara.browser.activity.recommend;

import com.melrara.browser.bean.PageItem;
import com.melrara.browser.dao.HistoryDao;
import com.melrara.browser.utils.RecommendUtils;

import java.util.List;

/**
 * Tab 2 of AddRecommendActivity, listing this user's history, newest first. A click hands the
 * entry to the listener with source 2.
 */
public class HistoryRecommendFragment extends BookmarkRecommendFragment {

    public static HistoryRecommendFragment newInstance(RecommendUtils.RecommendResultListener listener) {
        HistoryRecommendFragment instance = new HistoryRecommendFragment();
        instance.listener = listener;
        return instance;
    }

    @Override
    List<? extends PageItem> loadItems() {
        return HistoryDao.getInstance().findAll();
    }

    @Override
    int source() {
        return 2;
    }
}
