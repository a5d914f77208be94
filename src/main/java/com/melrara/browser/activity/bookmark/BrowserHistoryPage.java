/*
 * Shows the browsing history as an expandable list whose groups come from
 * HistoryAdapter.groupByDate, with a search box that filters entries and a long-press menu that
 * deletes one entry. onViewCreated loads every entry through HistoryDao, and the search watcher
 * rebuilds the same adapter state from a filtered list. Both clear the adapter's groupTitles and
 * children lists, regroup, notify and expand every group. Those two lists are parallel by index,
 * and a deletion keeps them aligned. Tapping an entry posts its URL through EventBusUtils and
 * leaves the screen.
 */
package com.melrara.browser.activity.bookmark;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.api.ApiHolder;
import com.melrara.api.task.TaskExecutor;
import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.HistoryItem;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.dao.HistoryDao;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.utils.KeyboardUtils;
import com.melrara.browser.view.dialog.MenuDialog;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BrowserHistoryPage extends BaseFragment implements AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener, TextView.OnEditorActionListener {

    @Bind(R.id.history) ExpandableListView mHistoryListView;
    @Bind(R.id.history_empty) LinearLayout emptyTextView;
    @Bind(R.id.bookmark_search_cancel) FrameLayout mSearchCancel;
    @Bind(R.id.bookmark_search) EditText mSearchEditText;
    @Bind(R.id.bookmark_search_wrap) FrameLayout mSearchParent;
    /**
     * Created in initView and also read and cleared by ClearHistoryConfirmListener, which reaches
     * it through this public field.
     */
    public HistoryAdapter historyAdapter;
    /**
     * Raw screen coordinates of the latest touch on the list, recorded by the touch listener and
     * used to place the long-press menu at the pressed point.
     */
    private int touchX = 0;
    private int touchY = 0;

    @Override
    public final int getLayoutId() {
        return R.layout.browser_history_layout;
    }

    @Override
    public final void initView(View parent) {
        mHistoryListView.setEmptyView(emptyTextView);
        mHistoryListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        historyAdapter = new HistoryAdapter();
        mHistoryListView.setAdapter(historyAdapter);
        mHistoryListView.setOnChildClickListener(this);
        // Returning true consumes every group click, so a tapped date header never collapses;
        // expandAllGroups is what opens the groups.
        mHistoryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        mHistoryListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The coordinates are stored on each touch event, so by the time a long-press
                // fires they hold the pressed point; returning false leaves the event to the list,
                // so scrolling and clicks still work.
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                return false;
            }
        });
        mHistoryListView.setOnItemLongClickListener(this);

        mSearchEditText.addTextChangedListener(searchWatcher);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Counted each time the box gains focus, not on every keystroke.
                if (hasFocus) {
                    EventReporter.trackEvent("lsbr_mh_search");
                }
            }
        });
    }

    /**
     * Expands groups 0 to getGroupCount()-1, so with three date groups it calls expandGroup for 0,
     * 1 and 2. The null check covers calls after unbind, when the bound fields are null.
     */
    public final void expandAllGroups() {
        if (mHistoryListView != null) {
            for (int i = 0; i < historyAdapter.getGroupCount(); i++) {
                mHistoryListView.expandGroup(i);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Group and child positions come straight from the list, so they index the adapter's
        // current children lists.
        HistoryItem historyItem = (HistoryItem) historyAdapter.getChild(groupPosition, childPosition);
        // Posts the entry's URL with event code 1001 and no extra payload, then closes the page
        // through the activity's back handling; returning true marks the click handled.
        EventBusUtils.postEvent(1001, historyItem.getUrl(), null);
        getActivity().onBackPressed();
        return true;
    }

    @OnClick(R.id.bookmark_search_cancel)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bookmark_search_cancel:
                // Clearing the text also runs searchWatcher's empty branch before the explicit
                // refresh and expand below.
                mSearchCancel.setVisibility(View.GONE);
                mSearchEditText.setText("");

                KeyboardUtils.hideKeyboard(view);
                // The wrapper is made focusable first, because requestFocus does nothing on a view
                // that cannot take focus; moving focus there takes it off the search box.
                mSearchParent.setFocusable(true);
                mSearchParent.setFocusableInTouchMode(true);
                mSearchParent.requestFocus();

                historyAdapter.refresh();
                expandAllGroups();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the keyboard action run its default behaviour; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        // Converts the flat row index into a packed group/child position. With group 0 expanded
        // and holding two entries, rows 1 and 2 give child 0 and 1, while row 3 is the next header
        // and gives child -1.
        final long flatPosition = mHistoryListView.getExpandableListPosition(position);
        final int group = ExpandableListView.getPackedPositionGroup(flatPosition);
        final int childPos = ExpandableListView.getPackedPositionChild(flatPosition);
        // Header rows are not consumed, so long-pressing a date shows no menu.
        if (childPos < 0) {
            return false;
        }

        // The menu has a single entry, the delete label, and the click handler compares against
        // that label to pick the action.
        final ArrayList<String> items = new ArrayList<>();
        items.add(getContext().getString(R.string.favorite_history_delete_history));
        final MenuDialog menu = new MenuDialog(getContext());
        EventReporter.trackEvent("lsbr_mh_historypop");
        menu.show(view, touchX, touchY, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View vv, int position, long id) {
                menu.dismiss();
                String item = items.get(position);
                // Compares with the same string resource loaded from the app context rather than
                // the fragment's context.
                if (item.equals(ColorUtils.getAppContext().getString(R.string.favorite_history_delete_history))) {
                    HistoryItem historyItem = (HistoryItem) historyAdapter.getChild(group, childPos);
                    // Removes the entry from storage first, then from the in-memory lists, so the
                    // page matches without a reload.
                    HistoryDao.getInstance().remove(historyItem);
                    if (historyAdapter.groupTitles != null && historyAdapter.children != null) {
                        // group and childPos were captured when the menu opened, so they refer to
                        // the pressed entry as long as the lists are unchanged since then.
                        historyAdapter.children.get(group).remove(childPos);
                        // drop the group once its last entry is gone
                        if (historyAdapter.children.get(group).size() == 0) {
                            // Removing the child list and its title at the same index keeps the
                            // two lists aligned.
                            historyAdapter.children.remove(group);
                            historyAdapter.groupTitles.remove(group);
                        }
                    }
                    historyAdapter.notifyDataSetChanged();
                }
                // The toast text is the chosen menu label itself.
                ToastUtils.showToast(getContext(), item);
            }
        });

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads all history through TaskExecutor. The adapter is filled only in onPostExecute, and
        // a null result leaves it unchanged.
        TaskExecutor.getInstance().execute(new TaskExecutor.AsyncCallback() {
            @Override
            public Object doInBackground() {
                return HistoryDao.getInstance().findAll();
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                List<HistoryItem> historyHolders = (List<HistoryItem>) result;
                if (historyHolders != null) {
                    // The adapter's context is taken from ApiHolder and set before grouping runs.
                    historyAdapter.context = ApiHolder.getInstance().context;
                    // The existing lists are reused and cleared, so groupByDate starts from empty
                    // instead of appending onto the old entries.
                    if (historyAdapter.groupTitles == null) {
                        historyAdapter.groupTitles = new ArrayList<>();
                    } else {
                        historyAdapter.groupTitles.clear();
                    }
                    if (historyAdapter.children == null) {
                        historyAdapter.children = new ArrayList<>();
                    } else {
                        historyAdapter.children.clear();
                    }
                    historyAdapter.groupByDate(historyHolders);
                    historyAdapter.notifyDataSetChanged();
                    // Group clicks are consumed, so the days are shown expanded from the start.
                    expandAllGroups();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Reports a view of the history page each time it becomes visible to the user, before
            // the hint is passed on.
            EventReporter.trackEvent("lsbr_mh_history");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Rebuilds the list on every edit: an empty box restores the full list through refresh, and
     * any other text filters all stored entries.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (TextUtils.isEmpty(s)) {
                    mSearchCancel.setVisibility(View.GONE);
                    historyAdapter.refresh();
                    return;
                }
                mSearchCancel.setVisibility(View.VISIBLE);
                // Matching uses the trimmed query, so "  news " searches for "news". A query of
                // only spaces leaves the cancel button visible but filters nothing.
                String text = s.toString().trim();
                List<HistoryItem> historyItems = HistoryDao.getInstance().findAll();
                ArrayList<HistoryItem> allItems = new ArrayList<>();
                // The list from findAll is filtered in place while the loop walks the copy in
                // allItems, so removing entries never disturbs the iteration.
                allItems.addAll(historyItems);
                if (!TextUtils.isEmpty(text)) {
                    // keep only entries whose title or url contains the query
                    for (HistoryItem item : allItems) {
                        // Case-insensitive substring test on title and URL: "News" keeps an entry
                        // titled "Daily news" or one whose URL contains "news".
                        if (!item.getTitle().toLowerCase().contains(text.toLowerCase())
                                && !item.getUrl().toLowerCase().contains(text.toLowerCase())) {
                            historyItems.remove(item);
                        }
                    }
                }
                // Clears and regroups the adapter's existing lists instead of replacing them, as
                // the load in onViewCreated does.
                historyAdapter.groupTitles.clear();
                historyAdapter.children.clear();
                historyAdapter.groupByDate(historyItems);
                historyAdapter.notifyDataSetChanged();
                expandAllGroups();
            } catch (Exception e) {
                // Any exception while filtering is logged rather than thrown out of the
                // text-change callback.
                LogUtils.logException(e);
            }
        }
    };
}
