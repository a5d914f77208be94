/*
 * Lists the hosts excluded from ad blocking, loading them from AdvBlockWhiteDao on a background
 * task, and lets the user delete them. A long press opens a menu at the last touch point with two
 * choices: delete that host at once, or toggle an edit mode. In edit mode, taps mark hosts by name
 * and the bottom bar deletes all marked ones from both the store and the adapter. The adapter's
 * items, checkedUrls and editMode are shared by the click handlers. The bottom bar is visible only
 * while edit mode is on, and resetBottomBar turns both off together.
 */
package com.melrara.browser.activity.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.api.task.TaskExecutor;
import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.bean.AdvBlockWhite;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.dao.AdvBlockWhiteDao;
import com.melrara.browser.view.TitleBarView;
import com.melrara.browser.view.dialog.MenuDialog;
import com.melrara.framework.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告过滤主机白名单
 */
public class AdvWhiteManageActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @Bind(R.id.adv_white_manage_feedback)
    TitleBarView tbv_feedback;
    @Bind(R.id.dv_white_manage_listview)
    ListView listview;
    @Bind(R.id.dv_white_manage_empty)
    LinearLayout emptyTextView;
    @Bind(R.id.dv_white_manage_bottom_base)
    FrameLayout mBottomParent;

    /**
     * Its items and context are filled in only when the background query returns.
     */
    WhiteListAdapter adapter;
    private TitleBarView.OnTitleBarConfirmListener confirmListener = new TitleBarView.OnTitleBarConfirmListener() {
        @Override
        public void onConfirmClick() {
        }
    };

    private TitleBarView.OnTitleBarBackListener backListener = new TitleBarView.OnTitleBarBackListener() {
        @Override
        public void onBackClick() {
            onBackPressed();
        }
    };

    /**
     * Leaves edit mode: hides the bar, clears the marked hosts and restores the delete label to
     * its plain text and disabled color, which matches what onItemClick shows for zero marks.
     */
    private void resetBottomBar() {
        mBottomParent.setVisibility(View.GONE);
        adapter.editMode = false;
        adapter.notifyDataSetChanged();
        adapter.checkedUrls.clear();
        TextView deleteBtn = (TextView) mBottomParent.findViewById(R.id.dv_white_manage_bottom_delete);
        deleteBtn.setText(getString(R.string.base_delete));
        deleteBtn.setTextColor(ColorUtils.getColor(R.color.favorite_history_favorite_delete_disable_color));
    }

    @OnClick({R.id.dv_white_manage_bottom_done, R.id.dv_white_manage_bottom_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dv_white_manage_bottom_done:
                resetBottomBar();
                break;
            case R.id.dv_white_manage_bottom_delete:
                // For each marked host, the first item with an equal host name is removed from the
                // store and the list. The inner loop breaks right after the removal, so it never
                // keeps iterating a list it has just modified.
                if (adapter.checkedUrls.size() > 0) {
                    for (String host : adapter.checkedUrls) {
                        for (AdvBlockWhite white : adapter.items) {
                            if (white.getHostName().equals(host)) {
                                AdvBlockWhiteDao.getInstance().remove(white);
                                adapter.items.remove(white);
                                break;
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                resetBottomBar();
                break;
            default:
                break;
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_adv_white_manage;
    }

    @Override
    public final void initView() {
        listview.setEmptyView(emptyTextView);
        tbv_feedback.setTitleBarBackListener(backListener);
        adapter = new WhiteListAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemLongClickListener(this);
        listview.setOnItemClickListener(this);
        // Only records the raw screen coordinates and returns false, so normal item clicks and
        // long presses still happen; the long-press menu uses these coordinates to position
        // itself.
        listview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                return false;
            }
        });
        TaskExecutor.getInstance().execute(new TaskExecutor.AsyncCallback() {

            @Override
            public final Object doInBackground() {
                List<AdvBlockWhite> downloads = AdvBlockWhiteDao.getInstance().queryAll();
                return downloads;
            }

            @Override
            public final void onPostExecute(Object result) {
                super.onPostExecute(result);
                // A null result leaves the list unchanged; the cast relies on queryAll returning
                // AdvBlockWhite entries.
                if (result != null) {
                    adapter.items = (List<AdvBlockWhite>) result;
                    adapter.context = AdvWhiteManageActivity.this;
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy() {
        confirmListener = null;
        backListener = null;
        super.onDestroy();
    }

    @Override
    public void onEvent(EventInfo event) {

    }


    /**
     * Last raw touch position on the list in screen pixels, updated by the list's touch listener;
     * both start at 0.
     */
    private int touchX = 0, touchY = 0;

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Taps do nothing outside edit mode. In edit mode a tap toggles the host's mark, and marks
        // are keyed by host name, so rows with equal host names share one mark.
        if (adapter.editMode) {
            AdvBlockWhite item = (AdvBlockWhite) adapter.getItem(position);
            if (adapter.checkedUrls.contains(item.getHostName())) {
                adapter.checkedUrls.remove(item.getHostName());
            } else {
                adapter.checkedUrls.add(item.getHostName());
            }
            adapter.notifyDataSetChanged();
            int count = adapter.checkedUrls.size();
            TextView deleteBtn = (TextView) mBottomParent.findViewById(R.id.dv_white_manage_bottom_delete);
            // The delete label tracks the mark count: with 3 marked it shows
            // download_delete_with_count formatted with 3 in the highlight color, and at 0 it
            // reverts to the plain disabled form.
            if (count > 0) {
                deleteBtn.setText(getString(R.string.download_delete_with_count, count));
                deleteBtn.setTextColor(ColorUtils.getColor(R.color.favorite_history_bottom_text_background));
            } else {
                deleteBtn.setText(getString(R.string.base_delete));
                deleteBtn.setTextColor(ColorUtils.getColor(R.color.favorite_history_favorite_delete_disable_color));
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View v, final int position, long arg3) {
        // The chosen entry is matched back by its text, so the two menu strings must differ.
        final ArrayList<String> subItems = new ArrayList<String>();
        subItems.add(getString(R.string.adv_delete_one_item));
        subItems.add(getString(R.string.adv_delete_items));
        final MenuDialog dialog = new MenuDialog(this);
        dialog.show(v, touchX, touchY, subItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int subPosition, long arg3) {
                dialog.dismiss();

                String text = subItems.get(subPosition);
                if (text.equals(ColorUtils.getContext().getString(R.string.adv_delete_one_item))) {
                    //删除单条信息
                    AdvBlockWhite item22 = (AdvBlockWhite) listview.getItemAtPosition(position);
                    AdvBlockWhiteDao.getInstance().remove(item22);
                    if (adapter.items != null) {
                        adapter.items.remove(item22);
                    }
                    adapter.notifyDataSetChanged();
                    ToastUtils.showToast(AdvWhiteManageActivity.this, R.string.adv_delete_one_item_success);
                } else if (text.equals(ColorUtils.getContext().getString(R.string.adv_delete_items))) {
                    // Choosing the multi-delete entry again while edit mode is on turns it off;
                    // bar visibility follows the new mode.
                    adapter.editMode = !adapter.editMode;
                    adapter.notifyDataSetChanged();
                    if (adapter.editMode) {
                        mBottomParent.setVisibility(View.VISIBLE);
                    } else {
                        mBottomParent.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
