/*
 * Supplies the two fixed pages of the favorites and history pager, favorites at position 0 and
 * history at 1. It returns the page instances passed to the constructor rather than creating new
 * fragments. Tab titles are read from string resources once, in the constructor.
 */
package com.melrara.browser.activity.bookmark;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melrara.browser.R;

public class HistoryFavoriteAdapter extends FragmentPagerAdapter {
    private String[] titles = new String[2];
    private BrowserHistoryPage historyPage;
    private BrowserFavoritePage favoritePage;

    public HistoryFavoriteAdapter(Context context, FragmentManager fragmentManager, BrowserHistoryPage browserHistoryPage, BrowserFavoritePage browserFavoritePage) {
        super(fragmentManager);
        this.historyPage = browserHistoryPage;
        this.favoritePage = browserFavoritePage;
        this.titles[0] = context.getResources().getString(R.string.favorite_history_favorite);
        this.titles[1] = context.getResources().getString(R.string.favorite_history_history);
    }

    @Override
    public final Fragment getItem(int i) {
        // Any position other than 0 or 1 yields null; getCount keeps the pager within those two.
        switch (i) {
            case 0:
                return this.favoritePage;
            case 1:
                return this.historyPage;
            default:
                return null;
        }
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        // titles is indexed directly, so a position outside 0 to 1 throws.
        return this.titles[i];
    }

    @Override
    public final int getCount() {
        // Always 2, the fixed length of titles.
        return this.titles.length;
    }
}
