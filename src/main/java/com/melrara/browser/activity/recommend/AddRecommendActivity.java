/*
 * Lets the user type or pick a shortcut's name and URL and save it, either as a new item or as an
 * update of an existing one. Three pager tabs (existing items, bookmarks, history) report taps
 * through selectionListener, which fills the two text fields and the shared editState. Switching
 * tabs or deleting an item resets both to a blank entry. A TextWatcher on both fields enables the
 * title bar's confirm only while the name is non-empty and isUrlValid passes. Confirm writes the
 * fields into editState.item, updates it in RecommendDao for source 0 or adds it through
 * RecommendUtils otherwise, and closes the screen on result 1.
 */
package com.melrara.browser.activity.recommend;

import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.bean.BookmarkItem;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.bean.HistoryItem;
import com.melrara.browser.bean.RecommendItem;
import com.melrara.browser.dao.RecommendDao;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.utils.KeyboardUtils;
import com.melrara.browser.utils.RecommendUtils;
import com.melrara.browser.utils.UrlUtils;
import com.melrara.browser.view.PagerSlidingTabStrip;
import com.melrara.browser.view.TitleBarView;
import com.melrara.framework.util.LogUtils;

import java.util.List;

public class AddRecommendActivity extends BaseActivity {
    /**
     * Text put in the URL field on each reset; isUrlValid rejects it as it stands, so a reset also
     * leaves confirm disabled.
     */
    private static String defaultPrefix = "http://";
    @Bind(R.id.tbv_add_recommend) TitleBarView tbv_add_recommend;
    @Bind(R.id.speeddial_edit_url) EditText et_add_recommend_url;
    @Bind(R.id.speeddial_edit_name) EditText et_add_recommend_name;
    @Bind(R.id.addspeeddial_pager_sliding_tab) PagerSlidingTabStrip mCustomHorizontalScrollView;
    @Bind(R.id.addfrom_pager) ViewPager mViewPager;

    AddRecommendAdapter pagerAdapter;

    AddedRecommendFragment addedFragment;
    BookmarkRecommendFragment bookmarkFragment;
    HistoryRecommendFragment historyFragment;

    /**
     * The item being edited and where it came from: source -1 for a typed new entry, 0 for an
     * existing item, 1 for a bookmark and 2 for history. position is the row tapped in that list.
     * Created in initView, so it must not be read before that.
     */
    final class RecommendEditState {
        RecommendItem item;
        int source;
        int position;
    }
    private RecommendEditState editState = null;


    private TitleBarView.OnTitleBarConfirmListener confirmListener = new TitleBarView.OnTitleBarConfirmListener(){
        @Override
        public void onConfirmClick() {
            // Result codes handed to showAddResult: -2 for an empty or blank name, -3 for a URL
            // that fails isUrlValid, 0 for a duplicate and 1 for success; otherwise it is whatever
            // update or addRecommendItem returns.
            int result = -1;
            if (et_add_recommend_name == null || et_add_recommend_name.getText() == null || et_add_recommend_name.getText().length() <= 0
                    || TextUtils.isEmpty(et_add_recommend_name.getText().toString().trim())) {
                result = -2;
            } else if (!isUrlValid()){
                result = -3;
            } else {
                // 此处拿到的是用户编辑框中编辑的内容，不能直接用edit
                editState.item.setTitle(et_add_recommend_name.getText().toString());
                String url = et_add_recommend_url.getText().toString().replace(" ", "");

                // 如果是加载已有文件，则需要判断其输入的url是否和已有的item的url是否一致。
                // 如果不一致相当于新建，需要重新加载icon；如果一致则可以维持原来的。
                if ((editState.source >= 0 &&
                    editState.source <= 2)) {
                    // If isSameUrl throws, result2 stays false, so the icon is cleared just as for
                    // a changed URL.
                    boolean result2 = false;
                    try {
                        result2 = UrlUtils.isSameUrl(editState.item.getUrl(), et_add_recommend_url.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!result2) {
                        editState.item.setIcon(null);
                        editState.item.setIconBytes(null);
                    }

                }
                editState.item.setUrl(url);

                // For source 0 the item is updated only when no displayed item has both the same
                // URL and the same title by exact string equality; if one does, the result is 0.
                if (editState.source == 0) {
                    RecommendItem item = editState.item;
                    boolean valid = true;
                    List<RecommendItem> list = RecommendDao.getInstance().getDisplayItems();
                    for (int i=0; i<list.size(); i++) {
                        RecommendItem item1 = list.get(i);
                        if (item1 != null && item1.getUrl().equals(item.getUrl()) && item1.getTitle().equals(item.getTitle())) {
                            valid = false;
                            break;
                        }
                    }
                    if(valid) {
                        result = RecommendDao.getInstance().update(item);

                        // Event 2017 makes AddedRecommendFragment reload its list from
                        // RecommendDao.
                        if (result == 1) {
                            //更新首页列表数据
                            EventBusUtils.postEvent(2017, null, null);
                        }
                    } else {
                        result = 0;
                    }
                } else {
                    // Sources -1, 1 and 2 all save a new item; picks from bookmarks or history
                    // already carry the copied title, URL and icon bytes.
                    result = RecommendUtils.addRecommendItem(editState.item);
                }
            }

            RecommendUtils.showAddResult(getApplicationContext(), result);
            // Only success closes the screen; on every other code the form stays open for
            // correction.
            if (result == 1) {
                onBackPressed();
            }

        }
    };

    private TitleBarView.OnTitleBarBackListener backListener = new TitleBarView.OnTitleBarBackListener(){
        @Override
        public void onBackClick() {
            onBackPressed();
        }
    };

    RecommendUtils.RecommendResultListener selectionListener = new RecommendUtils.RecommendResultListener(){
        @Override
        public void onResult(int source, int position, Object data) {
            // Any other source value is ignored. Null data comes from a delete in the source list,
            // so the form goes back to a blank entry with the cursor after the prefix.
            if (source == 0
                    || source == 1
                    || source == 2) {
                if (data == null) {
                    resetEditState();
                    et_add_recommend_name.setText(null);
                    et_add_recommend_url.setText(defaultPrefix);
                    et_add_recommend_url.setSelection(et_add_recommend_url.getText().length());
                    setConfirmEnabled(false);
                } else {
                    if (source == 0) {
                        editState.item = null;
                        // The list's own RecommendItem object becomes the edit target, not a copy,
                        // so confirm's setTitle and setUrl change that object.
                        editState.item = (RecommendItem)data;
                    } else if (source == 1) {
                        BookmarkItem item = (BookmarkItem)data;
                        // Bookmark and history picks copy title, URL and icon bytes into the
                        // current editState.item instead of replacing it.
                        editState.item.setUrl(item.getUrl());
                        editState.item.setTitle(item.getTitle());
                        editState.item.setIconBytes(item.getIconBytes());
                    } else if (source == 2) {
                        HistoryItem item = (HistoryItem)data;
                        editState.item.setUrl(item.getUrl());
                        editState.item.setTitle(item.getTitle());
                        editState.item.setIconBytes(item.getIconBytes());
                    }
                    editState.position = position;
                    editState.source = source;

                    // Setting the text fires urlNameWatcher, which enables confirm if the picked
                    // name and URL pass its checks.
                    et_add_recommend_name.setText(editState.item.getTitle());
                    et_add_recommend_url.setText(editState.item.getUrl());
                    et_add_recommend_url.setSelection(et_add_recommend_url.getText().length());
                }
            }
        }
    };

    /** Back to a new, typed entry (source -1), as at start. */
    private void resetEditState() {
        editState.source = -1;
        editState.item = new RecommendItem();
    }

    private void setConfirmEnabled(boolean enable) {
        // Enabling also attaches confirmListener and disabling detaches it, so a tap on a greyed
        // confirm does nothing.
        if (enable) {
            tbv_add_recommend.setConfirmTextColor(getResources().getColor(R.color.favorite_history_tab_strip));
            tbv_add_recommend.setTitleBarConfirmListener(confirmListener);
        } else {
            tbv_add_recommend.setConfirmTextColor(getResources().getColor(R.color.menu_text_disable_color));
            tbv_add_recommend.setTitleBarConfirmListener(null);
        }
    }

    private TextWatcher urlNameWatcher = new TextWatcher(){
        public void afterTextChanged(Editable s) {
            try {
                // Runs after every edit of either field. This name check uses the untrimmed text,
                // so a name made only of spaces still enables confirm, and confirm then reports
                // -2.
                if (null == et_add_recommend_name
                        || TextUtils.isEmpty(et_add_recommend_name.getText().toString())) {
                    setConfirmEnabled(false);
                } else if (!isUrlValid()) {
                    setConfirmEnabled(false);
                } else {
                	setConfirmEnabled(true);
                }
            }catch (Exception e){
                // Exceptions are only logged, and the confirm state stays as it was.
                LogUtils.logException(e);
            }

        }
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    private boolean isUrlValid() {
        if (et_add_recommend_url == null || TextUtils.isEmpty(et_add_recommend_url.getText().toString())
                || et_add_recommend_url.getText().toString().equals("http://")
                || et_add_recommend_url.getText().toString().equals("https://")) {
            return false;
        }

        String url = et_add_recommend_url.getText().toString();
        if (!url.startsWith("http://") && !url.startsWith("https://")
                && !url.startsWith("file://")) {
            url = "http://" + et_add_recommend_url.getText().toString();
        }
        // A URL whose domain comes back empty fails. Otherwise the answer comes from a separate
        // UrlUtils.isValidUrl in another package.
        if (UrlUtils.getDomain(url).isEmpty() || UrlUtils.getDomain(url).equals("")) {
            return false;
        }
        return com.elbebex.webviewsdk.webview_compats.UrlUtils.isValidUrl(url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_recommend;
    }

    @Override
    public void initView() {
        // editState is created before any listener is attached, because the selection and confirm
        // listeners read it.
        editState = new RecommendEditState();
        editState.source = -1;
        editState.item = new RecommendItem();
        editState.item.setIcon(null);
        editState.item.setIconBytes(null);

        tbv_add_recommend.setTitleBarBackListener(backListener);

        //监听edittext的变化，判断是否要enable
        et_add_recommend_url.addTextChangedListener(urlNameWatcher);
        // Both fields share one watcher, so an edit to either one rechecks both.
        et_add_recommend_name.addTextChangedListener(urlNameWatcher);

        //向统计添加焦点事件
        et_add_recommend_url.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EventReporter.trackEvent("lsbr_addshotcut_edurl");
                }
            }
        });
        et_add_recommend_name.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EventReporter.trackEvent("lsbr_addshotcut_edname");
                }
            }
        });

        // All three tabs share selectionListener, so picks from any of them land in the same
        // editState.
        addedFragment = AddedRecommendFragment.newInstance(selectionListener);
        bookmarkFragment = BookmarkRecommendFragment.newInstance(selectionListener);
        historyFragment = HistoryRecommendFragment.newInstance(selectionListener);

        pagerAdapter = new AddRecommendAdapter(this, getSupportFragmentManager());
        pagerAdapter.addedFragment = this.addedFragment;
        pagerAdapter.bookmarkFragment = this.bookmarkFragment;
        pagerAdapter.historyFragment = this.historyFragment;

        // With three pages, a limit of 3 keeps every fragment's view alive, which onPageSelected
        // relies on when it sets each mListView's visibility.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        mCustomHorizontalScrollView.setViewPager(mViewPager);
        mCustomHorizontalScrollView.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size14));
        mCustomHorizontalScrollView.changeTabTextColor(0,
                R.color.favorite_history_tab_text_select, R.color.favorite_history_tab_text);

        mCustomHorizontalScrollView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Only the selected tab's list stays visible. Every tab change also discards the
                // current edit: the state is reset, the name cleared, the URL set back to the
                // prefix and confirm disabled.
                if (arg0 == 0) {
                    EventReporter.trackEvent("lsbr_addshotcut_sclist");
                    addedFragment.mListView.setVisibility(View.VISIBLE);
                    bookmarkFragment.mListView.setVisibility(View.INVISIBLE);
                    historyFragment.mListView.setVisibility(View.INVISIBLE);
                } else if (arg0 == 1) {
                    EventReporter.trackEvent("lsbr_addshotcut_bolist");
                    addedFragment.mListView.setVisibility(View.INVISIBLE);
                    bookmarkFragment.mListView.setVisibility(View.VISIBLE);
                    historyFragment.mListView.setVisibility(View.INVISIBLE);
                } else if (arg0 == 2) {
                    EventReporter.trackEvent("lsbr_addshotcut_hislist");
                    addedFragment.mListView.setVisibility(View.INVISIBLE);
                    bookmarkFragment.mListView.setVisibility(View.INVISIBLE);
                    historyFragment.mListView.setVisibility(View.VISIBLE);
                }
                resetEditState();
                et_add_recommend_name.setText(null);
                et_add_recommend_url.setText(defaultPrefix);
                et_add_recommend_url.setSelection(et_add_recommend_url.getText().length());
                setConfirmEnabled(false);
                mCustomHorizontalScrollView.changeTabTextColor(arg0,
                        R.color.favorite_history_tab_text_select,
                        R.color.favorite_history_tab_text);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        boolean consumed = false;
        // On a press, if an EditText has focus and the touch falls outside its window bounds, the
        // keyboard is hidden. For example, a field spanning x 0–500 and y 100–180 keeps the
        // keyboard for a touch at (200,150) but hides it for (200,300). Points on the edge count
        // as outside. The event is always passed on to super, so the touch still reaches its
        // target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = this.getCurrentFocus();
            if (view != null && view instanceof EditText) {
                int[] coords = {0, 0};
                view.getLocationInWindow(coords);
                int startX = coords[0];
                int startY = coords[1];
                int endX = startX + view.getWidth();
                int endY = startY + view.getHeight();
                if (ev.getX() > startX && ev.getX() < endX &&
                        ev.getY() > startY && ev.getY() < endY) {
                    consumed = false;
                } else {
                    consumed = true;
                }
            }
            if (consumed) {
                KeyboardUtils.hideKeyboard(view);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Any events delivered here are ignored.
     */
    @Override
    public void onEvent(EventInfo info) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports an exposure event each time the screen resumes, not only on first creation.
        EventReporter.trackEvent("lsbr_addshotcut_expo");
    }


    @Override
    public void onDestroy() {
        // Clears the activity's own references to its listeners before the base class tears down.
        confirmListener = null;
        backListener = null;
        urlNameWatcher = null;
        super.onDestroy();
    }
}
