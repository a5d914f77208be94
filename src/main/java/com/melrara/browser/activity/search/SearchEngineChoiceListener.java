/*
 * Applies a search engine picked in the engine dialog: the tapped item's id is used as an ordinal
 * into Constants.SearchEngine and saved to AppSettings. An id outside that enum's range throws.
 */
package com.melrara.browser.activity.search;

import com.melrara.browser.constant.Constants;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.view.dialog.CustomDialog;
import com.melrara.browser.view.dialog.DialogListItem;

final class SearchEngineChoiceListener implements CustomDialog.OnDialogItemClickListener {final SearchActivity activity;


	SearchEngineChoiceListener(SearchActivity activity) {
	this.activity = activity;
	}
	@Override
	public final void OnDialogItemClick(DialogListItem item) {
	AppSettings.getInstance().setSearchEngine(Constants.SearchEngine.values()[item.id]);
	}

}
