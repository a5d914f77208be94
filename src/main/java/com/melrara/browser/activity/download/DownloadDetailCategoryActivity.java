/*
 * Shows the downloads of one file category, given as a Class in the "source" extra. Without that
 * extra, the activity finishes. With it, the category's registry entry supplies the title and
 * default icons, the title bar's confirm action runs the page's delete-all, and its back action
 * finishes. Last, the fragment declared in the layout is configured, its tasks are reloaded and
 * its empty state is refreshed.
 */
package com.melrara.browser.activity.download;

import butterknife.Bind;

import com.melrara.browser.R;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.view.TitleBarView;
import com.melrara.framework.mime.detect.MimeRegistry;

public class DownloadDetailCategoryActivity extends BaseActivity {

    @Bind(R.id.tbv_detail_category_title)
    TitleBarView mTitleBarView;

    DownloadDetailCategoryPage categoryPage;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_detail_category;
    }

    @Override
    public final void initView() {
        if (getIntent() == null || getIntent().getSerializableExtra("source") == null) {
            finish();
            return;
        }

        // Cast from the Serializable extra, already checked for null above.
        Class cls = (Class) getIntent().getSerializableExtra("source");
        int nameRes = MimeRegistry.SingletonHolder.getInstance().findByClass(cls).nameRes;
        mTitleBarView.setTitle(getString(nameRes));
        mTitleBarView.setTitleBarConfirmListener(new TitleBarView.OnTitleBarConfirmListener() {
            @Override
            public void onConfirmClick() {
                // categoryPage is assigned only later in initView, so a click before that does
                // nothing.
                if (categoryPage != null) {
                    categoryPage.onDeleteAllClick();
                }
            }
        });
        mTitleBarView.setTitleBarBackListener(new TitleBarView.OnTitleBarBackListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        // The fragment is declared in the layout and found by id; it must be a
        // DownloadDetailCategoryPage.
        categoryPage = (DownloadDetailCategoryPage) getSupportFragmentManager().findFragmentById(R.id.detail_category_fragment);
        // The task class and icon provider are set before reloadTasks and refreshEmptyState are
        // called.
        categoryPage.taskClass = cls;
        categoryPage.defaultIconProvider = MimeRegistry.SingletonHolder.getInstance().findByClass(cls);
        categoryPage.reloadTasks();
        categoryPage.refreshEmptyState();
    }
}
