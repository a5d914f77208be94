/*
 * Shows downloads in two tabs: in progress, and finished. onCreate fills the pager with two empty
 * placeholder fragments and picks the starting tab from the "target" extra. On every resume,
 * storage read and write permission is requested. Once it is granted, the real pages are swapped
 * in a single time and dataLoaded is set; if it is denied, the activity finishes. The delete image
 * acts on the visible tab only after that swap, and shows a loading toast before it.
 */
package com.melrara.browser.activity.download;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.browser.R;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.utils.PermissionUtils;
import com.melrara.browser.view.PagerSlidingTabStrip;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.RedDotManager;
import com.melrara.framework.util.ThreadUtils;
import com.melrara.framework.util.ToastUtils;
import com.melrara.framework.util.TouchAreaUtils;
import com.melrara.permission.PermissionManager;

public class DownloadActivity extends BaseActivity {
    @Bind(R.id.download_pager)
    ViewPager mViewPager;
    @Bind(R.id.download_pager_sliding_tab)
    PagerSlidingTabStrip mCustomHorizontalScrollView;
    @Bind(R.id.download_back_img)
    ImageView mBackImage;
    @Bind(R.id.iv_delete)
    ImageView mDeleteImage;
    private DownloadAdapter pagerAdapter;
    /**
     * The real pages are created in onCreate but reach the adapter only after permission is
     * granted.
     */
    private DownloadingPage downloadingPage;
    private DownloadedCategoryPage downloadedPage;
    /**
     * Read from the "target" extra and defaulting to 0; only 0 and 1 select a tab.
     */
    private int targetIndex;
    /**
     * Set once, on the first grant, and never reset; it guards both the page swap and the delete
     * handling.
     */
    private boolean dataLoaded;

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so granted permission can call onGranted many times; the
        // dataLoaded check below keeps the swap to one.
        PermissionUtils.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {

            @Override
            public void onGranted() {
                // The swap is deferred through ThreadUtils rather than done inside the callback.
                ThreadUtils.runOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!dataLoaded) {
                            // Swap the placeholder fragments for the real pages
                            pagerAdapter.downloadingFragment = downloadingPage;
                            pagerAdapter.downloadedFragment = downloadedPage;
                            // The adapter's getItemPosition returns POSITION_NONE, so this makes
                            // the pager drop the placeholders and fetch the real pages.
                            pagerAdapter.notifyDataSetChanged();
                            dataLoaded = true;
                        }
                    }
                });
            }

            @Override
            public void onDenied() {
                // Without storage access the pages are never shown, so the screen closes.
                finish();
            }
        });

        RedDotManager.SingletonHolder.getInstance().clearRedDot(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RedDotManager.SingletonHolder.getInstance().clearRedDot(this);

        // Runtime permissions exist only from API 23, so the permission manager's shared callback
        // list is cleared only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.getInstance().callbacks.clear();
        }
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    public final void initView() {
        TouchAreaUtils.expandTouchArea(mBackImage);
        // The delete image is given an explicit expansion amount; the back image uses the default.
        TouchAreaUtils.expandTouchArea(mDeleteImage, 10);
    }

    @OnClick({R.id.download_back_img, R.id.iv_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_back_img:
                onBackPressed();
                break;
            case R.id.iv_delete:
                // Before the swap the pager still shows placeholders, so there is nothing to
                // delete yet.
                if (!dataLoaded) {
                    ToastUtils.showToast(this, R.string.framework_loading);
                    return;
                }
                // Tab 0 enters delete mode only when the downloading page has tasks; a null or
                // empty task list shows a "no files" toast instead.
                if (mViewPager.getCurrentItem() == 0) {
                    LogUtils.logDebug("onDeleteAllClick");
                    if (downloadingPage.tasks != null && downloadingPage.tasks.size() != 0) {
                        downloadingPage.setDeleteMode(true);
                        return;
                    }
                    ToastUtils.showToast(downloadingPage.getContext(), R.string.app_download_no_files);
                } else if (mViewPager.getCurrentItem() == 1) {
                    // Tab 1 delegates to the downloaded page's detail page, and does nothing when
                    // that page is null.
                    if (downloadedPage.detailCategoryPage != null) {
                        downloadedPage.detailCategoryPage.onDeleteAllClick();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before the content view is set, and the bound views
        // are used right after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        targetIndex = getIntent().getIntExtra("target", 0);

        downloadedPage = new DownloadedCategoryPage();
        downloadingPage = new DownloadingPage();

        // Empty fragments hold both pages until permission is granted; the application context is
        // only used to read the tab titles.
        pagerAdapter = new DownloadAdapter(getApplicationContext(), getSupportFragmentManager(), new Fragment(), new Fragment());
        mViewPager.setAdapter(pagerAdapter);
        mCustomHorizontalScrollView.setViewPager(mViewPager);
        mCustomHorizontalScrollView.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size16));
        // Tab 0 is highlighted at first, and onPageSelected moves the highlight whenever the page
        // changes.
        mCustomHorizontalScrollView.changeTabTextColor(0, R.color.favorite_history_tab_text_select, R.color.favorite_history_tab_text);
        mCustomHorizontalScrollView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                mCustomHorizontalScrollView.changeTabTextColor(position, R.color.favorite_history_tab_text_select, R.color.favorite_history_tab_text);
            }
        });


        // For example, target 1 opens the finished tab, while target 5 is only logged and the
        // pager stays on tab 0.
        if (targetIndex == 0 || targetIndex == 1) {
            mViewPager.setCurrentItem(targetIndex);
            LogUtils.logDebug("setCurrentItem" + targetIndex);
        }
        LogUtils.logDebug("targetIndex " + targetIndex);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }
}
