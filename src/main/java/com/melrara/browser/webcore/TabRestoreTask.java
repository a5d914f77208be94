/*
 * Rebuilds the tab list saved in preferences and in the history directory when restoring closed
 * tabs is enabled, then opens the home page if no tab exists. The saved tab count, current index
 * and a JSON array of titles come from PrefUtils. Only the tab at the saved index gets its full
 * state back from TabManager.loadTabState, and the others get just their title. If a restore
 * fails, the tabs it added are removed and the history is cleared.
 */
package com.melrara.browser.webcore;

import com.alibaba.fastjson.JSONArray;
import com.melrara.api.utils.PrefUtils;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.activity.tab.WebTab;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.framework.util.LogUtils;

import java.io.File;

/**
 * 恢复已关闭任务.
 */
public final class TabRestoreTask implements Runnable {
    final BrowserFragmentHost host;

    public TabRestoreTask(BrowserFragmentHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        // 是否恢复已关闭.
        if (AppSettings.getInstance().isRestoreClosed()) {
            if (null != host.tabManager) {
                TabManager tabManager = host.tabManager;
                // The tab count and index from before restoring let the catch block undo only what
                // this run added.
                int restoredFrom = tabManager.tabs.size();
                int previousIndex = tabManager.currentIndex;
                try {
                    int tabCount = PrefUtils.getInt("tab_count");
                    int tabIndex = PrefUtils.getInt("tab_index");
                    File[] files = TabManager.historyFile.listFiles();
                    // Restoring needs the history directory with files in it, a nonzero count and
                    // an index from 0 to count - 1; otherwise the saved history is cleared.
                    if (TabManager.historyFile.exists() && tabCount != 0 && tabIndex < tabCount && tabIndex >= 0
                            && files != null && files.length != 0) {
                        tabManager.currentIndex = tabIndex;
                        JSONArray titles = JSONArray.parseArray(PrefUtils.getString("tab_title"));
                        for (int i = 0; i < tabCount; i++) {
                            String title = titles.getString(i);
                            WebTab tab;
                            // 只有当前tab恢复完整状态, 其余只恢复标题
                            if (tabManager.currentIndex == i) {
                                tab = new WebTab(tabManager.context)
                                        .restoreState(TabManager.loadTabState(i));
                            } else {
                                tab = new WebTab(tabManager.context);
                                tab.title = title;
                            }
                            tabManager.tabs.add(tab);
                        }
                        EventBusUtils.postEvent(2005, null, null);
                    } else {
                        TabManager.clearHistory();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    // A titles array shorter than the count or a bad state file ends up here;
                    // removing the range from restoredFrom drops the partly built tabs.
                    tabManager.tabs.subList(restoredFrom, tabManager.tabs.size()).clear();
                    tabManager.currentIndex = previousIndex;
                    TabManager.clearHistory();
                }
            }
        }
        // 未恢复tab默认打开主页
        if (host.tabManager != null && host.tabManager.getTabCount() == 0) {
            host.tabManager.newTab("file:///android_asset/page/home.html");
        }
    }
}
