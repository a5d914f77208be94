/*
 * Shows the user's bookmarks in a list, with a live search filter, a long-press menu and a
 * selection mode for deleting several bookmarks at once. Bookmarks come from BookmarkDao: they are
 * loaded in the background after the view is created, reloaded on every search edit, and removed
 * or updated there when the user deletes or edits one. Selection state lives in the public adapter
 * and is shared with BatchDeleteConfirmListener, which performs the batch deletion through the
 * bottom bar that the host passes in. Editing is a round trip: the long-press menu starts
 * FavoriteEditActivity with the row position, and onActivityResult applies the returned title and
 * URL.
 */
package com.melrara.browser.activity.bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.api.ApiHolder;
import com.melrara.api.task.TaskExecutor;
import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.R;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.BookmarkItem;
import com.melrara.browser.bean.RecommendItem;
import com.melrara.browser.dao.BookmarkDao;
import com.melrara.browser.dao.RecommendDao;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.utils.KeyboardUtils;
import com.melrara.browser.utils.RecommendUtils;
import com.melrara.browser.view.dialog.MenuDialog;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BrowserFavoritePage extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener {
    public static int REQUEST_EDIT_FAVORITE = 21;
    // 上次长按触点的坐标
    private int lastTouchX = 0;
    private int lastTouchY = 0;
    @Bind(R.id.bookmark_listview)
    ListView mFavorites;
    @Bind(R.id.bookmark_empty)
    LinearLayout emptyTextView;
    @Bind(R.id.bookmark_search)
    EditText mSearchEditText;
    @Bind(R.id.bookmark_search_wrap)
    FrameLayout mSearchParent;
    @Bind(R.id.bookmark_search_cancel)
    FrameLayout mSearchCancel;

    /**
     * Public and shared: BatchDeleteConfirmListener reads and changes this adapter's selectedUrls,
     * bookmarks and selectionMode directly.
     */
    public BookmarkAdapter adapter;
    /**
     * Set only by the two-argument constructor; with the no-argument constructor this and
     * bottomBarContainer stay null, and the batch-delete menu entry then does nothing.
     */
    LinearLayout bottomBar;

    FrameLayout bottomBarContainer;

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public final void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

        }

        @Override
        public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public final void afterTextChanged(Editable s) {
            try {
                if (TextUtils.isEmpty(s)) {
                    mSearchCancel.setVisibility(View.GONE);
                    adapter.refresh();
                } else {
                    mSearchCancel.setVisibility(View.VISIBLE);
                    // Trimming turns a query of only spaces, such as "  ", into an empty key, so
                    // every bookmark is shown while the cancel button stays visible.
                    String key = s.toString().trim();
                    List<BookmarkItem> list = BookmarkDao.getInstance().findAll();
                    adapter.bookmarks.clear();
                    adapter.bookmarks.addAll(list);
                    // keep only bookmarks whose title or URL contains the key
                    if (!TextUtils.isEmpty(key)) {
                        // The loop walks the DAO result and removes non-matching entries from the
                        // adapter list. Matching is a case-insensitive substring test on title or
                        // URL: the key "Wiki" keeps a bookmark titled "wikipedia" and drops one
                        // whose title and URL both lack "wiki".
                        for (BookmarkItem item : list) {
                            if (!item.getTitle().toLowerCase().contains(key.toLowerCase())
                                    && !item.getUrl().toLowerCase().contains(key.toLowerCase())) {
                                adapter.bookmarks.remove(item);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Any exception during filtering, for example from a bookmark with a null title or
                // URL, is only logged, and the list keeps whatever state it had reached.
                LogUtils.logException(e);
            }
        }
    };

    public BrowserFavoritePage() {

    }

    public BrowserFavoritePage(LinearLayout bottomBar, FrameLayout bottomBarContainer) {
        this.bottomBar = bottomBar;
        this.bottomBarContainer = bottomBarContainer;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.browser_bookmark_layout;
    }

    @Override
    public final void initView(View view) {
        // The empty view appears whenever the adapter has no items, including after a search has
        // filtered every bookmark out.
        mFavorites.setEmptyView(emptyTextView);
        mFavorites.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter is created here with no data; the background load started in onViewCreated
        // fills it, so it must already exist when that load finishes.
        mFavorites.setAdapter(adapter = new BookmarkAdapter());
        mFavorites.setOnItemClickListener(this);
        mFavorites.setOnItemLongClickListener(this);
        mFavorites.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates of every touch are kept so the long-press menu can open
                // where the finger is; returning false leaves the event to the list, so item
                // clicks and long clicks still fire.
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                return false;
            }
        });
        mSearchEditText.addTextChangedListener(searchTextWatcher);
        mSearchEditText.setOnEditorActionListener(this);

        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EventReporter.trackEvent("lsbr_mh_search");
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits change nothing.
        if (resultCode == Activity.RESULT_OK) {
            // The result carries the adapter position the edit was started from, under the same
            // "pos" key that was sent; a missing position gives -1 and the result is ignored.
            int pos = data.getIntExtra("pos", -1);
            if (pos != -1) {
                String title = data.getStringExtra("title");
                String url = data.getStringExtra("url");
                if (title != null && url != null) {
                    BookmarkItem item = (BookmarkItem) adapter.getItem(pos);
                    // Only a real change is saved: if both the returned title and URL equal the
                    // current ones, nothing is written.
                    if (!item.getUrl().equals(url) || !item.getTitle().equals(title)) {
                        // another bookmark already uses this URL
                        for (BookmarkItem other : BookmarkDao.getInstance().findAll()) {
                            // The item itself is skipped, so keeping the URL while changing only
                            // the title is allowed. On a clash the item is left untouched.
                            if (other.getId() != item.getId() && url.equals(other.getUrl())) {
                                ToastUtils.showToast(adapter.context, R.string.favorite_history_edit_favorite_same_url);
                                return;
                            }
                        }
                        // The adapter's own item is changed in place, so one update to the DAO and
                        // one notify keep the stored bookmark and the list in step.
                        item.setTitle(title);
                        item.setUrl(url);
                        BookmarkDao.getInstance().update(item);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @OnClick({R.id.bookmark_search_cancel})
    public void onClick(View view) {
        if (view.getId() == R.id.bookmark_search_cancel) {
            mSearchCancel.setVisibility(View.GONE);
            // Clearing the text also runs the empty-text branch of searchTextWatcher; focus then
            // moves to the search wrapper so the field no longer holds it.
            mSearchEditText.setText("");
            KeyboardUtils.hideKeyboard(view);
            mSearchParent.setFocusable(true);
            mSearchParent.setFocusableInTouchMode(true);
            mSearchParent.requestFocus();
            adapter.refresh();
        }
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterForContextMenu(mFavorites);
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning false leaves editor actions to the default handling; filtering happens only in
        // the text watcher.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // In selection mode a tap toggles the row's URL in selectedUrls instead of opening it.
        // Selection is keyed by URL, so rows sharing a URL are selected and cleared together.
        if (adapter.selectionMode) {
            BookmarkItem item = (BookmarkItem) adapter.getItem(position);
            if (adapter.selectedUrls.contains(item.getUrl())) {
                adapter.selectedUrls.remove(item.getUrl());
            } else {
                adapter.selectedUrls.add(item.getUrl());
            }
            adapter.notifyDataSetChanged();
            int size = adapter.selectedUrls.size();
            TextView delete = (TextView) bottomBar.findViewById(R.id.favorite_bottom_delete);
            // The delete button reflects the selection count: with 3 selected it shows the counted
            // label with 3 in the active colour; at 0 it shows the plain label in the disabled
            // colour.
            if (size > 0) {
                delete.setText(getContext().getString(R.string.download_delete_with_count, size));
                delete.setTextColor(
                        ColorUtils.getColor(R.color.favorite_history_bottom_text_background));
            } else {
                delete.setText(getContext().getString(R.string.base_delete));
                delete.setTextColor(
                        ColorUtils.getColor(R.color.favorite_history_favorite_delete_disable_color));
            }
        } else {
            // Outside selection mode a tap posts event code 1001 carrying the bookmark's URL, then
            // closes the page through a back press.
            EventBusUtils.postEvent(1001,
                    ((BookmarkItem) adapter.getItem(position)).getUrl(), null);
            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        // The handler below finds the chosen entry by comparing its text with the same string
        // resources rather than by index, so the order of these labels can change without touching
        // it.
        final List<String> dataList = new ArrayList<String>();
        dataList.add(getContext().getString(R.string.favorite_history_open_back));
        dataList.add(getContext().getString(R.string.favorite_history_delete_favorite));
        dataList.add(getContext().getString(R.string.favorite_history_add_to_nav));
        dataList.add(getContext().getString(R.string.favorite_history_edit_favorite));
        dataList.add(getContext().getString(R.string.favorite_history_batch_delete));
        final MenuDialog menuDialog = new MenuDialog(getContext());
        final BookmarkItem bookmark = (BookmarkItem) adapter.getItem(position);
        EventReporter.trackEvent("lsbr_mh_bookmarkpop");
        menuDialog.show(view, lastTouchX, lastTouchY, dataList,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        menuDialog.dismiss();
                        Resources resources = ColorUtils.getResources();
                        String item = dataList.get(which);
                        if (item.equals(resources.getString(R.string.favorite_history_open_back))) {
                            TabManager.getInstance(getContext()).newTabAfterCurrent(bookmark.getUrl());
                        } else if (item.equals(
                                resources.getString(R.string.favorite_history_delete_favorite))) {
                            // Removal goes to the DAO first, then to the adapter list, which is
                            // null-checked because it is only set once the background load has
                            // finished.
                            BookmarkItem itemAtPosition = (BookmarkItem) mFavorites.getItemAtPosition(position);
                            BookmarkDao.getInstance().remove(itemAtPosition);
                            if (adapter.bookmarks != null) {
                                adapter.bookmarks.remove(itemAtPosition);
                            }
                            adapter.notifyDataSetChanged();
                            ToastUtils.showToast(getContext(),
                                    R.string.favorite_history_remove_favorite);
                        } else if (item.equals(
                                resources.getString(R.string.favorite_history_add_to_nav))) {
                            // The result is -1 when the navigation is already full, otherwise
                            // whatever the insert returns; event 2017 is posted only when the
                            // insert returned 1, and showAddResult reports the result in every
                            // case.
                            int result;
                            // the navigation is full at 15 entries
                            if (RecommendDao.getInstance().getDisplayItems().size() >= 15) {
                                result = -1;
                            } else {
                                RecommendItem recommendItem = new RecommendItem();
                                recommendItem.setTitle(bookmark.getTitle());
                                recommendItem.setUrl(bookmark.getUrl());
                                recommendItem.setIconBytes(bookmark.getIconBytes());
                                result = RecommendDao.getInstance().insert(recommendItem);
                                if (result == 1) {
                                    EventBusUtils.postEvent(2017, null, null);
                                }
                            }
                            RecommendUtils.showAddResult(getContext(), result);
                        } else if (item.equals(
                                resources.getString(R.string.favorite_history_edit_favorite))) {
                            EventReporter.trackEvent("lsbr_bookmarks_editadd");
                            // Title, URL and row position go to the edit screen under the keys
                            // onActivityResult reads back, with REQUEST_EDIT_FAVORITE as the
                            // request code.
                            Intent intent = new Intent(getContext(), FavoriteEditActivity.class);
                            intent.putExtra("title", bookmark.getTitle());
                            intent.putExtra("url", bookmark.getUrl());
                            intent.putExtra("pos", position);
                            getActivity().startActivityForResult(intent, REQUEST_EDIT_FAVORITE);
                        } else if (item.equals(
                                resources.getString(R.string.favorite_history_batch_delete))) {
                            // Batch delete needs the bars passed to the two-argument constructor;
                            // without them the menu choice has no effect.
                            if (bottomBarContainer == null || bottomBar == null) {
                                return;
                            }
                            // Choosing the entry toggles selection mode, so picking it again while
                            // selecting leaves the mode and hides both bars.
                            adapter.selectionMode = !adapter.selectionMode;
                            adapter.notifyDataSetChanged();
                            if (adapter.selectionMode) {
                                bottomBarContainer.setVisibility(View.VISIBLE);
                                bottomBar.setVisibility(View.VISIBLE);
                            } else {
                                bottomBarContainer.setVisibility(View.GONE);
                                bottomBar.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // doInBackground reads every bookmark away from the calling thread, and onPostExecute
        // installs the list in the adapter created by initView; a null result leaves the adapter
        // unchanged.
        TaskExecutor.getInstance().execute(new TaskExecutor.AsyncCallback() {
            @Override
            public final Object doInBackground() {
                return BookmarkDao.getInstance().findAll();
            }

            @Override
            public final void onPostExecute(Object obj) {
                List<BookmarkItem> items = (List<BookmarkItem>) obj;
                super.onPostExecute(items);
                if (items != null) {
                    // The application context taken from ApiHolder is stored on the adapter and
                    // later used for the duplicate-URL toast in onActivityResult.
                    Context context = ApiHolder.getInstance().context;
                    adapter.bookmarks = items;
                    adapter.context = context;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The exposure event is tracked only when the page becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            EventReporter.trackEvent("lsbr_mh_expo");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
