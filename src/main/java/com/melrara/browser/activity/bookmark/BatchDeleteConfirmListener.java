/*
 * Deletes every selected bookmark once the user confirms the batch-delete dialog, then leaves
 * selection mode. It works directly on state owned by BrowserFavoritePage: the adapter's
 * selectedUrls and bookmarks lists, its selectionMode flag, the bottom bar and its container.
 */
package com.melrara.browser.activity.bookmark;

import android.view.View;
import android.widget.TextView;

import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.R;
import com.melrara.browser.bean.BookmarkItem;
import com.melrara.browser.dao.BookmarkDao;
import com.melrara.browser.view.dialog.CustomDialog;

final class BatchDeleteConfirmListener implements CustomDialog.OnDialogConfirmClickListener {
    final BrowserFavoritePage page;

    BatchDeleteConfirmListener(BrowserFavoritePage browserFavoritePage) {
        this.page = browserFavoritePage;
    }

    @Override
    public final void confirm(CustomDialog customDialog) {
        customDialog.dismiss();
        // The bar container is hidden before deleting.
        this.page.bottomBarContainer.setVisibility(View.GONE);
        BookmarkAdapter adapter = this.page.adapter;
        if (adapter.selectedUrls.size() > 0) {
            // Each selected URL removes at most one bookmark, the first one in the adapter list
            // with that URL, from both the DAO and the adapter list.
            for (String url : adapter.selectedUrls) {
                for (BookmarkItem item : adapter.bookmarks) {
                    if (item.getUrl().equals(url)) {
                        BookmarkDao.getInstance().remove(item);
                        adapter.bookmarks.remove(item);
                        // Breaking right after the removal stops the inner loop from advancing
                        // over the list it has just changed.
                        break;
                    }
                }
            }
        }
        adapter.selectedUrls.clear();
        adapter.selectionMode = false;
        adapter.notifyDataSetChanged();
        ((TextView) this.page.bottomBar.findViewById(R.id.favorite_bottom_delete)).setTextColor(ColorUtils.getColor(this.page.adapter.selectedUrls.size() > 0 ? R.color.favorite_history_bottom_text_background : R.color.favorite_history_favorite_delete_disable_color));
    }
}
