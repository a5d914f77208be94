/*
 * Hosts a two-tab pager with favorites at position 0 and history at position 1, built from one
 * BrowserFavoritePage and one BrowserHistoryPage. The activity keeps both pages so its bottom-bar
 * buttons can act on them. onClick reads the current pager position to decide which page a button
 * applies to. For favorites, it reaches directly into the page's adapter and bottom bar to leave
 * selection mode or to confirm a batch delete. Touching outside a focused EditText closes the soft
 * keyboard.
 */
package com.melrara.browser.activity.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.dao.HistoryDao;
import com.melrara.browser.utils.KeyboardUtils;
import com.melrara.browser.view.PagerSlidingTabStrip;
import com.melrara.browser.view.dialog.CustomDialog;
import com.melrara.framework.util.ToastUtils;

public class FavoriteHistoryActivity extends BaseActivity {

    @Bind(R.id.pager)
    ViewPager mViewPager;

    @Bind(R.id.pager_sliding_tab)
    PagerSlidingTabStrip mCustomHorizontalScrollView;
    @Bind(R.id.afh_bottom)
    FrameLayout mBottomParent;
    @Bind(R.id.favorite_bottom)
    LinearLayout mFavoriteBottom;
    @Bind(R.id.afh_history_delete)
    RelativeLayout mDeleteHistory;
    /**
     * The pages are created once in onCreate and held here so onClick and onActivityResult can
     * reach them; the pager adapter returns these same instances.
     */
    private HistoryFavoriteAdapter adapter;
    BrowserHistoryPage historyPage;
    BrowserFavoritePage favoritePage;
    @Override
    public final int getLayoutId() {
        return R.layout.activity_favorite_history;
    }

    @Override
    public final void initView() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                KeyboardUtils.hideKeyboard(v);
                // Focus moves to the field's parent so the field loses its cursor. This assumes
                // the focused EditText's parent is a View.
                View view = (View) v.getParent();
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击的是EditText时则不能隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // The field bounds from getLocationInWindow and the event coordinates seen by the activity
        // are both window-based, so they are compared directly. The comparisons are strict, so a
        // tap exactly on an edge counts as outside. For example, a field at left 100 that is 200
        // wide gives right 300, and a tap at x 300 hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // With no focus, or with focus on anything other than an EditText, the keyboard is never
        // hidden here.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the favorites page, which has existed since onCreate.
        favoritePage.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The bound bottom-bar views are read here, so they must already be bound when
        // super.onCreate returns.
        favoritePage = new BrowserFavoritePage(mFavoriteBottom,mBottomParent);
        historyPage = new BrowserHistoryPage();
        adapter = new HistoryFavoriteAdapter(FavoriteHistoryActivity.this.getApplicationContext(), getSupportFragmentManager(), historyPage, favoritePage);
        mViewPager.setAdapter(adapter);
        mCustomHorizontalScrollView.setViewPager(mViewPager);
        mCustomHorizontalScrollView.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size16));

        mCustomHorizontalScrollView.changeTabTextColor(0, R.color.favorite_history_tab_text_select, R.color.favorite_history_tab_text);
        mCustomHorizontalScrollView
                .setOnPageChangeListener(new FavoritePageChangeListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.afh_back_img, R.id.afh_history_delete, R.id.favorite_bottom_done, R.id.favorite_bottom_delete})
    public void onClick(View view) {
        // Position 0 is the favorites page and 1 the history page, matching
        // HistoryFavoriteAdapter.getItem.
        int pagePositon = mViewPager.getCurrentItem();
        switch (view.getId()) {
            case R.id.afh_back_img:
                onBackPressed();
                break;
            case R.id.afh_history_delete:
                if (pagePositon == 1) {//history
                    // An empty history only shows a toast. Otherwise a confirmation dialog opens
                    // and ClearHistoryConfirmListener receives the confirm tap. The event is
                    // tracked when the dialog opens, not when the user confirms.
                    if (HistoryDao.getInstance().findAll().size() <= 0) {
                        ToastUtils.showToast(historyPage.getContext(), R.string.favorite_history_history_empty);
                        return;
                    }
                    new CustomDialog.Builder(historyPage.getContext()).setTitle(R.string.favorite_history_delete_all_confirm)
                            .setConfirmButton(R.string.base_ok, new ClearHistoryConfirmListener(historyPage))
                            .setCancleButton(R.string.base_cancel, null).setGravity(Gravity.CENTER).setCanceledOnTouchOutside(false)
                            .create().show();
                    EventReporter.trackEvent("lsbr_mh_dlhistory");
                }
                break;
            case R.id.favorite_bottom_done:
                if (pagePositon == 0) {//favorite
                    // Leaving selection mode hides the bottom bar and turns selectionMode off,
                    // which hides the checkboxes. It also forgets every ticked URL and greys the
                    // delete label so it starts disabled next time.
                    favoritePage.bottomBarContainer.setVisibility(View.GONE);
                    favoritePage.adapter.selectionMode = false;
                    favoritePage.adapter.notifyDataSetChanged();
                    favoritePage.adapter.selectedUrls.clear();
                    ((TextView) favoritePage.bottomBar.findViewById(R.id.favorite_bottom_delete))
                            .setTextColor(ColorUtils.getColor(R.color.favorite_history_favorite_delete_disable_color));
                    favoritePage.bottomBar.setVisibility(View.GONE);
                    return;
                }
                break;
            case R.id.favorite_bottom_delete:// 删除
                if (pagePositon == 0) {
                    // Delete asks for confirmation only in selection mode with at least one ticked
                    // URL; with none ticked, the tap does nothing. BatchDeleteConfirmListener is
                    // given the favorites page to act on.
                    if (favoritePage.adapter.selectionMode && favoritePage.adapter.selectedUrls.size() > 0) {
                        new CustomDialog.Builder(favoritePage.getContext())
                                .setTitle(R.string.favorite_history_delete_selected_confirm)
                                .setConfirmButton(R.string.base_ok, new BatchDeleteConfirmListener(favoritePage)).setGravity(Gravity.CENTER)
                                .setCanceledOnTouchOutside(false).setCancleButton(R.string.base_cancel, null).create()
                                .show();
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }

}
