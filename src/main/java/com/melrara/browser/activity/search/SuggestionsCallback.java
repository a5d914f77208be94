/*
 * Fills a SuggestionsAdapter from a suggestion HTTP response, doing nothing if the request failed
 * or the activity is null or finishing.
 */
package com.melrara.browser.activity.search;

import com.melrara.browser.base.BaseActivity;
import com.melrara.http.HttpRequest;

import org.json.JSONArray;

final class SuggestionsCallback extends HttpRequest.Callback {

	final SuggestionsAdapter adapter;

	final BaseActivity activity;


	SuggestionsCallback(SuggestionsAdapter suggestionsAdapter, BaseActivity baseActivity) {
		super();
		this.adapter = suggestionsAdapter;
		this.activity = baseActivity;
	}

	@Override
	public final void onResult(boolean success, String str) {
		if (this.activity != null && !this.activity.isFinishing()) {
			if (success) {
				JSONArray suggestions;

				try {
					if (this.adapter.suggestions != null) {
						// The list is emptied and the adapter notified before parsing, so a
						// response that fails to parse leaves an empty list rather than stale
						// entries.
						this.adapter.suggestions.clear();
						this.adapter.notifyDataSetChanged();
					}
					// Expects the suggestions as an array at index 1, e.g. ["abc",["abc
					// news","abcd"]] adds two rows.
					suggestions = new JSONArray(str).getJSONArray(1);
					for (int i = 0; i < suggestions.length(); i++) {
						this.adapter.suggestions.add(new SuggestionsAdapter.Suggestion(suggestions.getString(i)));
					}
					this.adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
