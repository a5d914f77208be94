/*
 * Feeds a fixed two-tab pager. Titles come from string resources, and the pages sit in two
 * package-visible fields that the activity replaces later. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged makes the pager destroy its current pages and call getItem
 * again, which picks up the replaced fragments.
 */
package com.melrara.browser.activity.download;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.melrara.browser.R;

public class DownloadAdapter extends FragmentStatePagerAdapter {
    /**
     * The length of this array sets getCount, so there are exactly two pages.
     */
    private String[] titles = new String[2];

    // Not final
    Fragment downloadingFragment;
    Fragment downloadedFragment;

    public DownloadAdapter(Context context, FragmentManager fragmentManager, Fragment downloadingFragment, Fragment downloadedFragment) {
        super(fragmentManager);
        this.downloadingFragment = downloadingFragment;
        this.downloadedFragment = downloadedFragment;

        titles[0] = context.getResources().getString(R.string.download_downloading_now);
        titles[1] = context.getResources().getString(R.string.download_already_download);
    }

    @Override
    public final Fragment getItem(int position) {
        switch (position) {
            case 0:
                return downloadingFragment;
            case 1:
                return downloadedFragment;
            default:
                break;

        }
        // The pager only asks for positions below getCount, so this null is never returned.
        return null;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // There is no bounds check; a position outside 0 to 1 throws.
        return titles[position];
    }

    @Override
    public final int getCount() {
        return titles.length;
    }

    @Override
    public final int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
