/*
 * Process-wide holder of the browser's open tabs: a list of WebTab plus the index of the current
 * one, capped at 16 tabs. New tabs are inserted at or after the current position and announced
 * through EventBusUtils with a numeric code. Closing a tab destroys its web view and moves the
 * current index to a neighbour. A tab without a live web view is rebuilt on switch from a
 * per-position parcel file in a cache directory, which clearHistory wipes together with related
 * preferences. Static helpers capture a half-size JPEG thumbnail of a view.
 */
package com.melrara.browser.activity.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import com.melrara.api.utils.FileUtils;
import com.melrara.api.utils.PrefUtils;
import com.melrara.browser.R;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.webcore.MixedWebView;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TabManager {

    /**
     * Cache directory holding one file per tab position, named by the position number, each
     * containing a marshalled Bundle.
     */
    public static final File historyFile;
    public Context context;
    /**
     * -1 means there is no current tab, and closeTab and closeAllTabs reset it to -1 whenever the
     * list ends up empty.
     */
    public int currentIndex = -1;
    public List<WebTab> tabs = new ArrayList<>();
    public static TabManager instance;

    static {
        historyFile = FileUtils.getChildFile(FileUtils.getCacheDir(), "tab_history_cache_file");
    }

    private TabManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is stored, and later arguments are ignored once the instance
     * exists.
     */
    public static TabManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TabManager.class) {
                if (instance == null) {
                    instance = new TabManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the view has no size or when capture or compression fails. Otherwise it
     * returns JPEG bytes at quality 60 of a half-scale copy, so a 1080×1920 view yields a 540×960
     * image.
     */
    public static byte[] captureThumbnail(View view) {
        Bitmap bitmap = captureBitmap(view);
        if (null != bitmap) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
                return byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static Bitmap captureBitmap(View view) {
        if (view == null) {
            return null;
        }
        // Bitmap.createBitmap rejects a zero width or height, so views that are not yet laid out
        // are skipped up front.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // RGB_565 drops alpha and uses two bytes per pixel, half the memory of ARGB_8888.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            view.draw(new Canvas(bitmap));
            Matrix matrix = new Matrix();
            matrix.setScale(0.5f, 0.5f);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            // The full-size bitmap is recycled whenever it was created, and only the scaled copy
            // is returned.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Removes the saved tab states and the index, count and title preferences, so later
     * loadTabState calls return null.
     */
    public static void clearHistory() {
        FileUtils.deleteFile(historyFile);
        PrefUtils.remove("tab_index");
        PrefUtils.remove("tab_count");
        PrefUtils.remove("tab_title");
    }


    /**
     * Returns the live list, so changes made by callers alter the manager's tabs directly.
     */
    public final List<WebTab> getTabs() {
        return tabs;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    public final WebTab getCurrentTab() {
        if (this.currentIndex >= 0 && this.currentIndex < this.tabs.size()) {
            return this.tabs.get(this.currentIndex);
        }
        return null;
    }

    public final synchronized WebTab newTab(String url) {
        WebTab webTab = null;
        // At 16 tabs nothing is added, a toast is shown and null is returned, so callers must
        // handle null.
        if (this.getTabCount() < 16) {
            // Incrementing first places the new tab just after the old current one and makes it
            // current. With tabs [A,B] and index 0, the list becomes [A,new,B] with index 1, and
            // an index of -1 becomes 0.
            this.currentIndex++;
            webTab = new WebTab(this.context, url);
            this.tabs.add(this.currentIndex == -1 ? 0 : this.currentIndex, webTab);
            EventBusUtils.postEvent(2005, null, null);
        } else {
            ToastUtils.showToast(this.context, R.string.msg_tab_max_window_limit);
        }

        return webTab;
    }

    public final boolean isCurrentView(MixedWebView webView) {
        try {
            if (this.getCurrentTab() != null) {
                // Compares by identity, not by URL.
                return this.getCurrentTab().webView == webView;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException(e);
        }

        return false;
    }

    public final int getTabCount() {
        return this.tabs.size();
    }

    public final synchronized WebTab newTabAfterCurrent(String url) {
        WebTab webTab = null;
        if (this.getTabCount() < 16) {
            webTab = new WebTab(this.context, url);
            webTab.fromLink = true;
            // The tab is inserted right after the current one without changing currentIndex, so
            // the current tab stays in front. With an index of -1 it goes to position 0.
            this.tabs.add(this.currentIndex + 1, webTab);
            EventBusUtils.postEvent(2007, null, null);
        } else {
            ToastUtils.showToast(this.context, R.string.msg_tab_max_window_limit);
        }

        return webTab;
    }

    public final void switchTab(int position) {
        // Only the upper bound is checked. A negative position sets currentIndex below zero, after
        // which getCurrentTab returns null.
        if (this.tabs.size() > position) {
            this.currentIndex = position;
            WebTab webTab = this.getCurrentTab();
            // A tab without a web view is rebuilt from its saved state file, or as a blank view
            // when no file exists.
            if (webTab != null && webTab.webView == null) {
                webTab.restoreState(loadTabState(position));
            }


        }
    }

    public static Bundle loadTabState(int position) {
        try {
            if (!historyFile.exists()) {
                return null;
            }
            File file = FileUtils.getChildFile(historyFile, String.valueOf(position));
            if (file.exists()) {
                byte[] bytes = FileUtils.readBytes(file);
                // The file is deleted right after reading, so each saved state can be restored
                // only once.
                FileUtils.deleteFile(file);
                Parcel tabParcel = Parcel.obtain();
                tabParcel.unmarshall(bytes, 0, bytes.length);
                // After unmarshall the parcel's position sits at the end, so it is rewound to 0
                // before the Bundle is read.
                tabParcel.setDataPosition(0);
                Bundle bundle = (Bundle) tabParcel.readParcelable(Bundle.class.getClassLoader());
                tabParcel.recycle();
                return bundle;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public final void closeCurrentTab() {
        if (this.currentIndex >= 0) {
            this.closeTab(this.currentIndex);
        }
    }

    public final void closeTab(int position) {
        if (this.tabs.size() > position) {
            this.tabs.get(position).destroyWebView();
            this.tabs.remove(position);
            // Closing at or before the current tab steps the index back by one, never below 0,
            // while closing after it keeps the index. With five tabs and index 2, closing 1 gives
            // 1 (the same tab, shifted), closing 2 gives 1 (the tab before it), and closing 4
            // keeps 2.
            final int nextIndex = position <= this.currentIndex ? (this.currentIndex <= 0 ? 0 : (this.currentIndex - 1)) : this.currentIndex;
            switchTab(nextIndex);
        }

        // When the last tab is closed, switchTab(0) does nothing on the empty list, so the index
        // is reset here.
        if (this.tabs.size() == 0) {
            this.currentIndex = -1;
        }
    }

    public final void closeAllTabs() {
        if (this.tabs != null) {
            final java.util.Iterator<WebTab> iterator = this.tabs.iterator();

            while (iterator.hasNext()) {
                iterator.next().destroyWebView();
            }

            // Empties the list only after every web view has been destroyed.
            this.tabs.removeAll(this.tabs);
        }

        this.currentIndex = -1;
    }

    public final void resumeAllTabs() {
        if ((this.tabs != null) && (this.tabs.size() > 0)) {
            WebTab tab;
            for (java.util.Iterator iterator = this.tabs.iterator(); iterator.hasNext(); ) {
                tab = (WebTab) iterator.next();
                if (tab != null) {
                    if (tab.webView != null) {
                        tab.webView.resume();
                    }
                    // Settings are reapplied to every tab, and applyWebSettings itself skips tabs
                    // without a web view.
                    tab.applyWebSettings();
                }
            }
        }
    }


}
