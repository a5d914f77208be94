/*
 * Shows one grid tile for each registered MIME type, with a live count of the download tasks of
 * that type, plus the external storage free and total space. Tapping a tile opens the detail
 * activity. initView registers a download listener, finds the child detail fragment and hooks its
 * delete-mode and count callbacks, then builds the grid. A finished download, a finished delete or
 * a resume all go through refresh. refresh re-counts the existing tiles, or builds them if they do
 * not exist yet.
 */
package com.melrara.browser.activity.download;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.melrara.browser.R;
import com.melrara.browser.activity.download.widget.PageGridView;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseFragment;
import com.melrara.framework.download.DownloadCallback;
import com.melrara.framework.download.DownloadManager;
import com.melrara.framework.mime.MimeType;
import com.melrara.framework.mime.detect.MimeRegistry;
import com.melrara.framework.util.FileSizeUtils;
import com.melrara.framework.util.LogUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.List;

public class DownloadedCategoryPage extends BaseFragment {

    @Bind(R.id.category_pagegridView)
    PageGridView<CategoryEntry> pageGridView;
    @Bind(R.id.tv_sdcard_progress_bar)
    ProgressBar mSdProgressBar;
    @Bind(R.id.tv_sdcard_size)
    TextView mTvSdSize;
    @Bind(R.id.bottom_divider)
    View mBottomLine;
    @Bind(R.id.sdcard_size_container)
    View mSdSizeContainer;
    @Bind(R.id.downloaded_count)
    TextView mDownloadedCount;
    @Bind(R.id.downloaded_empty_container)
    View mDownloadedEmptyView;

    /**
     * Found in initView; its callbacks toggle the storage bar, the count text and the empty view
     * here.
     */
    DownloadDetailCategoryPage detailCategoryPage;
    private List<CategoryEntry> categoryItems;
    private DownloadCallback downloadListener;

    /**
     * Rebuilds categoryItems in registry order and gives the same list to the grid. The click
     * handler can index categoryItems directly only because the grid positions match that order.
     */
    private void initCategories() {
        List<MimeType> mimeTypes = MimeRegistry.SingletonHolder.getInstance().types;
        categoryItems = new ArrayList<>();
        for (MimeType mimeType : mimeTypes) {
            categoryItems.add(new CategoryEntry(mimeType,  getContext().getString(mimeType.nameRes), mimeType.iconRes));
        }
        pageGridView.setData(categoryItems);
        pageGridView.setOnItemClickListener(position -> {
            CategoryEntry category = categoryItems.get(position);
            Intent intent = new Intent(getContext(), DownloadDetailCategoryActivity.class);
            // Passes the MimeType's class, the same key that CategoryEntry.getCount uses to count
            // tasks.
            intent.putExtra("source", category.category.getClass());
            getContext().startActivity(intent);
        });
    }

    /**
     * A null list means the grid was never built, so it is built now. Otherwise only a redraw is
     * requested, and each tile's getCount queries the manager again.
     */
    private void refresh() {
        if (categoryItems == null) {
            initCategories();
            return;
        }
        pageGridView.notifyAdapters();
    }

    @Override
    public int getLayoutId() {
        return R.layout.downloaded_category_layout;
    }

    @Override
    public void initView(View view) {
        // Keeps a recreated view from registering a second listener. The single listener is
        // removed in onDestroy.
        if (downloadListener == null) {
            downloadListener = new DownloadTaskListener();
            DownloadManager.getInstance().addListener(downloadListener);
        }

        // The fragment with this id must be a DownloadDetailCategoryPage, or the cast throws.
        detailCategoryPage = (DownloadDetailCategoryPage) getChildFragmentManager().findFragmentById(R.id.detail_category_fragment);
        detailCategoryPage.deleteModeListener = new DownloadDetailCategoryPage.DeleteModeListener() {
            @Override
            public void onDeleteModeChanged(boolean isDelete) {
                boolean isSdMounted = isSdCardMounted();
                // The storage bar shows only when not deleting and storage is mounted. For
                // example, with delete mode on and storage mounted, both views are GONE.
                mBottomLine.setVisibility(!isDelete && isSdMounted ? View.VISIBLE : View.GONE);
                mSdSizeContainer.setVisibility(isDelete || !isSdMounted ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onDeleteFinished() {
                refresh();
            }
        };
        detailCategoryPage.countListener = new DownloadDetailCategoryPage.DownloadCountListener() {
            @Override
            public void onCountChanged(int count) {
                mDownloadedCount.setText(getString(R.string.downloaded_count, count));
                // The empty placeholder appears only when the detail page reports zero downloads.
                mDownloadedEmptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            }
        };

        initCategories();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        // Re-checked on every resume, because storage can be mounted or removed while the page is
        // paused.
        if (!isSdCardMounted()) {
            mBottomLine.setVisibility(View.GONE);
            mSdSizeContainer.setVisibility(View.GONE);
        } else {
            mBottomLine.setVisibility(View.VISIBLE);
            mSdSizeContainer.setVisibility(View.VISIBLE);
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StatFs st = new StatFs(path);
            st.restat(path);
            long available;
            // API 18 and later report available bytes directly. Older versions multiply free
            // blocks by block size after widening to long, since for example 3,000,000 blocks ×
            // 4096 bytes exceeds the int range.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                available = st.getAvailableBytes();
            } else {
                available = (long)st.getAvailableBlocks()*st.getBlockSize();
            }

            long total = Environment.getExternalStorageDirectory().getTotalSpace();
            // progress shows the free share of the storage in percent
            mSdProgressBar.setProgress((int) (100*available/total));
            mTvSdSize.setText(String.format(getString(R.string.media_sd_free_total_size),
                    FileSizeUtils.formatSize(available), FileSizeUtils.formatSize(total)));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Records the event only when the page becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            EventReporter.trackEvent("lsbr_dl_file");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Pairs a MimeType with its display name and icon. Its count is never stored.
     */
    static final class CategoryEntry implements PageGridView.GridItem {
        private int iconRes;

        private String name;
        MimeType category;

        public CategoryEntry(MimeType category, String name, int iconRes) {
            this.category = category;
            this.name = name;
            this.iconRes = iconRes;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void loadIcon(ImageView icon) {
            icon.setImageResource(iconRes);
        }

        @Override
        public int getCount() {
            LogUtils.logDebug("getCount mime name " + category.getName()
                    + " count " + DownloadManager.getInstance().countTasks(category.getClass()));
            // Counted afresh on each call, so a grid redraw always shows current numbers.
            return DownloadManager.getInstance().countTasks(category.getClass());
        }
    }

    private static boolean isSdCardMounted() {
        // Only a fully mounted state counts; any other storage state returns false.
        return Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /**
     * Only completion refreshes the tile counts. Pending, progress, pause, warning and error
     * events are ignored.
     */
    final class DownloadTaskListener extends DownloadCallback {
        @Override
        public void onCompleted(BaseDownloadTask task) {
            refresh();
        }

        @Override
        public void onPending(BaseDownloadTask task, int so, int st) {

        }

        @Override
        public void onError(BaseDownloadTask task) {

        }

        @Override
        public void onProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void onWarn(BaseDownloadTask task) {

        }

        @Override
        public void onPaused(BaseDownloadTask task, int so, int st) {

        }
    }
}
