/*
 * Shows the user's recent inputs below the search box and lets them clear that history. initView
 * sets up the list and adapter and hands the adapter the click listener that the hosting activity
 * placed on itemClickListener. It then queries the stored entries on a background thread and
 * applies them on the main thread. A delete-button click is passed to the button's own click(),
 * and the store is cleared only in its remind-delete callback, which then reloads the list. Any
 * touch on the container closes an open delete button.
 */
package com.melrara.browser.activity.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.browser.BrowserApp;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.InputRecentItem;
import com.melrara.browser.dao.InputRecentDao;
import com.melrara.browser.view.InputRecentLayout;
import com.melrara.browser.view.RemindDeleteButton;

import java.util.List;

public class InputRecentFragment extends BaseFragment {
    @Bind(R.id.layout_input_recent)
    InputRecentLayout layout_input_recent;
    @Bind(R.id.rv_recent)
    RecyclerView rv_recent;
    @Bind(R.id.layout_recent_title)
    View layout_recent_title;
    @Bind(R.id.input_history_delete)
    RemindDeleteButton input_history_delete;

    InputRecentAdapter.OnItemClickListener itemClickListener;

    private InputRecentAdapter adapter;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_input_recent;
    }

    @Override
    public final void initView(View parent) {
        rv_recent.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new InputRecentAdapter();
        rv_recent.setAdapter(adapter);
        // The listener is copied once here, so itemClickListener must be set before the view is
        // created; a later assignment never reaches the adapter.
        adapter.itemClickListener = itemClickListener;

        layout_input_recent.setDispatchTouchEventListener(new InputRecentLayout.DispatchTouchEventListener() {
            @Override
            public void dispatchTouchEvent() {
                if (input_history_delete.isOpen()) input_history_delete.close();
            }
        });

        input_history_delete.setOnRemindDeleteListener(new RemindDeleteButton.OnRemindDeleteListener() {
            @Override
            public void onClick() {
                // clear() runs on the calling thread before the reload, so the following query
                // sees the emptied store and the title row is hidden.
                InputRecentDao.getInstance().clear();
                loadRecentHistory();
            }
        });

        loadRecentHistory();
    }

    @OnClick({R.id.input_history_delete})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_history_delete:
                input_history_delete.click();
                break;
        }
    }

    private void loadRecentHistory() {
        BrowserApp.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<InputRecentItem> recentItems = InputRecentDao.getInstance().queryAll();
                // A null result leaves the list as it was; an empty list hides the title row.
                if (recentItems != null) {
                    BrowserApp.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The query finishes later, so UI updates are skipped once the
                            // activity is gone or finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                layout_recent_title.setVisibility(recentItems.size() == 0 ? View.GONE : View.VISIBLE);
                                adapter.items = recentItems;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }


}
