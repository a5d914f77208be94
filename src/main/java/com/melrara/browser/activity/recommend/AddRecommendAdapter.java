/*
 * Supplies the three tabs of the add-shortcut pager: fragments that the activity assigns to the
 * package-level fields, and titles read once from string resources at construction. The page count
 * comes from the titles array, so it is fixed at three.
 */
package com.melrara.browser.activity.recommend;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melrara.browser.R;

import java.lang.ref.WeakReference;

public class AddRecommendAdapter extends FragmentPagerAdapter {

    private String[] titles = new String[3];
    private WeakReference<Context> contextRef;
    AddedRecommendFragment addedFragment = null;
    BookmarkRecommendFragment bookmarkFragment = null;
    HistoryRecommendFragment historyFragment = null;

    public AddRecommendAdapter(Context context, FragmentManager fm) {
        super(fm);
        contextRef = new WeakReference<Context>(context);
        // The context is read straight from the weak reference while the caller still holds it;
        // nothing uses it after construction.
        titles[0] = contextRef.get().getResources().getString(R.string.recommend_existed);
        titles[1] = contextRef.get().getResources().getString(R.string.recommend_frombookmark);
        titles[2] = contextRef.get().getResources().getString(R.string.recommend_fromhistory);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Any position outside 0 to 2, or a fragment field not yet assigned, gives null, so the
        // activity assigns all three before setAdapter.
        switch (position) {
            case 0:
                fragment = addedFragment;
                break;
            case 1:
                fragment = bookmarkFragment;
                break;
            case 2:
                fragment = historyFragment;
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
