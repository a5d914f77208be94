package com.melrara.browser.activity.bookmark;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.melrara.browser.R;

/**
 * Keeps each tab's views and the bottom bar in step with the selected page.
 */
final class FavoritePageChangeListener implements ViewPager.OnPageChangeListener {
    final FavoriteHistoryActivity activity;

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    FavoritePageChangeListener(FavoriteHistoryActivity favoriteHistoryActivity) {
        this.activity = favoriteHistoryActivity;
    }

    @Override
    public final void onPageSelected(int i) {
        // On favorites, the history list and its delete button are hidden. The bottom bar comes
        // back only if selection mode is still on.
        if (i == 0) {
            this.activity.historyPage.mHistoryListView.setVisibility(View.INVISIBLE);
            this.activity.favoritePage.mFavorites.setVisibility(View.VISIBLE);
            this.activity.mDeleteHistory.setVisibility(View.INVISIBLE);
            if (this.activity.favoritePage.adapter.selectionMode) {
                this.activity.mBottomParent.setVisibility(View.VISIBLE);
            }
        } else if (i == 1) {
            this.activity.historyPage.mHistoryListView.setVisibility(View.VISIBLE);
            // Re-expands every history group each time the history page is shown.
            this.activity.historyPage.expandAllGroups();
            this.activity.favoritePage.mFavorites.setVisibility(View.INVISIBLE);
            this.activity.mDeleteHistory.setVisibility(View.VISIBLE);
            if (this.activity.favoritePage.adapter.selectionMode) {
                // Hides the favorites bar on the history tab without leaving selection mode.
                this.activity.mBottomParent.setVisibility(View.GONE);
            }
        }
        this.activity.mCustomHorizontalScrollView.changeTabTextColor(i, R.color.favorite_history_tab_text_select, R.color.favorite_history_tab_text);
    }
}
