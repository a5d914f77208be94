/*
 * Handles confirmation of the clear-all dialog. It closes the dialog, deletes all stored history
 * through HistoryDao, empties the page's adapter lists, refreshes the list and reports the action.
 */
package com.melrara.browser.activity.bookmark;

import com.melrara.browser.R;
import com.melrara.browser.dao.HistoryDao;
import com.melrara.browser.view.dialog.CustomDialog;
import com.melrara.browser.report.EventReporter;
import com.melrara.framework.util.ToastUtils;

final class ClearHistoryConfirmListener implements CustomDialog.OnDialogConfirmClickListener {
  final BrowserHistoryPage page;

  ClearHistoryConfirmListener(BrowserHistoryPage page) {
    this.page = page;
  }
  @Override
  public final void confirm(CustomDialog customDialog) {
    customDialog.dismiss();
    HistoryDao.getInstance().clear();
    HistoryAdapter adapter = this.page.historyAdapter;
    // Either list may still be null if the page's load has not created it, hence the checks.
    if (adapter.groupTitles != null) {
      adapter.groupTitles.clear();
    }
    if (adapter.children != null) {
      adapter.children.clear();
    }
    adapter.notifyDataSetChanged();
    ToastUtils.showToast(this.page.getContext(), R.string.favorite_history_delete_all_success);
    EventReporter.trackEvent("lsbr_mh_deleted");
  }
}
