/*
 * Shows search suggestions in a RecyclerView, one inflated row per Suggestion, with its text and
 * an icon chosen by whether the text reads as a search query. SuggestionsCallback refills the
 * suggestions list and notifies the adapter. A tap on a row looks up the row's current position
 * and hands that Suggestion to the public listener, if one is set.
 */
package com.melrara.browser.activity.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melrara.browser.BrowserApp;
import com.melrara.browser.R;
import com.melrara.browser.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsAdapter extends RecyclerView.Adapter {

	private LayoutInflater inflater = LayoutInflater.from(BrowserApp.getAppContext());

	public OnSuggestionClickListener listener;
	/**
	 * Package-visible so SuggestionsCallback can clear and fill it in place; any change must be
	 * followed by notifyDataSetChanged.
	 */
	List<Suggestion> suggestions = new ArrayList<>();


	public interface OnSuggestionClickListener {
		void onSuggestionClick(SuggestionsAdapter.Suggestion s);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		SuggestHolder holder = new SuggestHolder(inflater.inflate(R.layout.layout_search_suggestion_item, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SuggestHolder suggestHolder = (SuggestHolder) holder;
		Suggestion suggestion = suggestions.get(position);
		// A null entry leaves the recycled row showing whatever it held before.
		if (suggestion != null) {
			suggestHolder.tv_suggestion_item.setText(suggestion.text);
			suggestHolder.iv_suggestion_item.setImageResource(UrlUtils.isSearchQuery(suggestion.text)? R.drawable.search_input_icon : R.drawable.app_web_browser);
		}
	}

	@Override
	public int getItemCount() {
		return suggestions == null? 0 : suggestions.size();
	}

	public static final class Suggestion {
		public Suggestion(String text) {
			this.text = text;
		}
		public String text;
	}

	public class SuggestHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		@Bind(R.id.tv_suggestion_item)
		TextView tv_suggestion_item;

		@Bind(R.id.iv_suggestion_item)
		ImageView iv_suggestion_item;

		public SuggestHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				int position = getAdapterPosition();
				// NO_POSITION comes while the row is being removed or before a data change has
				// been laid out; without this check get(-1) would throw.
				if (position == RecyclerView.NO_POSITION) {
					return;
				}
				Suggestion suggestion = suggestions.get(position);
				listener.onSuggestionClick(suggestion);
			}
		}

	}

}
