/*
 * Base fragment for the tab switcher that handles the TabListener callbacks item views fire and
 * drives the shared TabManager. Clicking a tab switches to it, hides the fragment and posts event
 * 2005. Removing or swiping a tab closes it, notifies the adapter and opens a new home-page tab
 * once none remain. addNewTab refuses at 16 tabs, posts 2006 and slides the container in from
 * below if findContainer has already cached it. initView must run before any callback, because it
 * sets tabManager.
 */
package com.melrara.browser.activity.tab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melrara.api.ApiHolder;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.api.utils.ToastHolder;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.utils.EventBusUtils;

public abstract class TabBaseFragment extends BaseFragment implements TabListener {
    public TabManager tabManager;
    public TabBaseRecyclerAdapter adapter;
    protected FrameLayout containerLayout;

    @Override
    public final void onTabClicked(int position) {
        // Positions outside the tab list are ignored.
        if (position < 0 || position >= tabManager.getTabCount()) {
            return;
        }
        tabManager.switchTab(position);
        hideFragment();
        EventBusUtils.postEvent(2005, null, null);
    }

    @Override
    public void onTabRemoved(int position) {
        if (position < 0 || position >= tabManager.getTabCount()) {
            return;
        }
        // The tab is closed before the adapter is notified, so getItemCount already reflects the
        // removal.
        tabManager.closeTab(position);
        adapter.notifyItemRemoved(position);
        // Items after the removed one are rebound. The adapters' click listeners capture the
        // position at bind time, so without this they would report indices one too high.
        adapter.notifyItemRangeChanged(position, adapter.getItemCount());
        // Closing the last tab immediately opens a fresh one, so the list never stays empty.
        if (tabManager.getTabCount() == 0) {
            addNewTab();
        }

    }

    @Override
    public void initView(View rootView) {
        tabManager = TabManager.getInstance(getContext());
    }

    /**
     * Looks up the container only once and caches it. addNewTab skips its animation until this has
     * been called.
     */
    protected void findContainer() {
        if (containerLayout == null) {
            containerLayout = (FrameLayout) getActivity().findViewById(R.id.layout_container);
        }
    }

    @Override
    public final void onTabSwiped(int position) {
        // A swipe goes through the same range check and removal as the close button.
        onTabRemoved(position);
    }

    public final void resetTabs() {
        tabManager.closeAllTabs();
        // The new tab is subject to addNewTab's 16-tab limit, counted after closeAllTabs has run.
        addNewTab();
    }

    protected final void addNewTab() {
        // At 16 or more tabs, only the limit message is shown and nothing is created.
        if (tabManager.getTabCount() >= 16) {
            // Reuse the shared toast if one already exists
            Toast toast = ToastHolder.toast;
            // The toast is created once with the application context and then reused with its text
            // and duration reset. Repeated attempts therefore reuse one toast.
            if (toast == null) {
                ToastHolder.toast = Toast.makeText(ApiHolder.getInstance().context, R.string.msg_tab_max_window_limit, Toast.LENGTH_SHORT);
            } else {
                toast.setText(R.string.msg_tab_max_window_limit);
                ToastHolder.toast.setDuration(Toast.LENGTH_SHORT);
            }
            ToastHolder.toast.show();
            return;
        }
        EventBusUtils.postEvent(2006, null, null);
        tabManager.newTab("file:///android_asset/page/home.html");
        hideFragment();
        if (containerLayout != null) {

            int height = DisplayUtils.getScreenHeight();
            // The container starts one screen height below its place and slides up to 0 over 250
            // ms. The end listener adds nothing beyond the superclass call.
            ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(containerLayout, "translationY",  height, 0.f);
            closeAnimator.setDuration(250);
            closeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                }
            });
            closeAnimator.start();
        }
    }

    protected abstract void closeTabOverview();

    @Override
    public final boolean handleBackPressed() {
        // When visible, closeTabOverview runs and firstShown is cleared. When hidden, firstShown is set.
        // The result comes from the superclass.
        if (!isHidden()) {
            closeTabOverview();
            firstShown = false;
        } else {
            firstShown = true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void onEvent(EventInfo event) {
        super.onEvent(event);
    }
}
