package com.melrara.browser.activity.bookmark;

import android.support.v4.view.ViewPager;

import com.melrara.browser.R;

/**
 * Keeps each tab's views and the bottom bar in step with the selected page.
 */
final class FavoriteHistoryActivity$1 implements ViewPager.OnPageChangeListener {
    final FavoriteHistoryActivity this$0;

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    FavoriteHistoryActivity$1(FavoriteHistoryActivity favoriteHistoryActivity) {
        this.this$0 = favoriteHistoryActivity;
    }

    @Override
    public final void onPageSelected(int i) {
        // On favorites, the history list and its delete button are hidden. The bottom bar comes
        // back only if selection mode is still on.
        if (i == 0) {
            this.this$0.historyPage.mHistoryListView.setVisibility(4);
            this.this$0.favoritePage.mFavorites.setVisibility(0);
            this.this$0.mDeleteHistory.setVisibility(4);
            if (this.this$0.favoritePage.adapter.selectionMode) {
                this.this$0.mBottomParent.setVisibility(0);
            }
        } else if (i == 1) {
            this.this$0.historyPage.mHistoryListView.setVisibility(0);
            // Re-expands every history group each time the history page is shown.
            this.this$0.historyPage.expandAllGroups();
            this.this$0.favoritePage.mFavorites.setVisibility(4);
            this.this$0.mDeleteHistory.setVisibility(0);
            if (this.this$0.favoritePage.adapter.selectionMode) {
                // Hides the favorites bar on the history tab without leaving selection mode.
                this.this$0.mBottomParent.setVisibility(8);
            }
        }
        this.this$0.mCustomHorizontalScrollView.changeTabTextColor(i, R.color.favorite_history_tab_text_select, R.color.favorite_history_tab_text);
    }
}
