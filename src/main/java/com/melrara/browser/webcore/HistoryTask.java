/*
 * Runs as a background task that writes one browsing-history entry built from the given URL, title
 * and icon bytes. The entry is stamped with the current time. updateExisting chooses
 * HistoryDao.update over save. It returns null because callers get no result.
 */
package com.melrara.browser.webcore;

import com.melrara.api.task.TaskExecutor;
import com.melrara.browser.bean.HistoryItem;
import com.melrara.browser.dao.HistoryDao;

public final class HistoryTask extends TaskExecutor.AsyncCallback {
    private String url;
    private String title;
    private byte[] iconBytes;
    /**
     * When true, the entry is passed to update instead of being saved as a new row.
     */
    private boolean updateExisting;

    public HistoryTask(String url, String title, byte[] iconBytes, boolean updateExisting) {
        this.url = url;
        this.title = title;
        this.iconBytes = iconBytes;
        this.updateExisting = updateExisting;
    }

    @Override
    public final Object doInBackground() {
        HistoryItem hi = new HistoryItem();
        hi.setUrl(url);
        hi.setTitle(title);
        hi.setIconBytes(iconBytes);
        hi.setCreateAt(System.currentTimeMillis());
        if (updateExisting) {
            HistoryDao.getInstance().update(hi);
        } else {
            HistoryDao.getInstance().save(hi);
        }
        return null;
    }
}
