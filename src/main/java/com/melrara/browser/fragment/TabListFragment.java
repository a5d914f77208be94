/*
 * Shows the open tabs as a vertical list that slides up from the bottom over a background that
 * fades in. findContainer opens it, filling the adapter from the tab manager and then animating;
 * closeTabOverview reverses both animations over 250 ms and hides the fragment when they finish.
 * Event 2004 with mode 1 opens the list when it is hidden and closes it when it is shown. Tapping
 * the background closes the list, the close-all text resets the tabs and the add button opens a
 * new tab.
 */
package com.melrara.browser.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.browser.R;
import com.melrara.browser.activity.tab.TabBaseFragment;
import com.melrara.browser.activity.tab.TabListAdapter;
import com.melrara.browser.activity.tab.TabTouchHelperCallback;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.view.TabRecyclerView;

public class TabListFragment extends TabBaseFragment {
    @Bind(R.id.view_tab_list_bg) View view_tab_list_bg;
    @Bind(R.id.ll_tab_container) LinearLayout ll_tab_container;
    @Bind(R.id.rv_tab_list) TabRecyclerView rv_tab_list;
    @Bind(R.id.tv_tab_close_all) TextView tv_tab_close_all;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_tab_list;
    }

    @Override
    public final void initView(View view) {
        super.initView(view);
        // The adapter is created here and used by findContainer, so initView must run before the
        // list is first shown.
        rv_tab_list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TabListAdapter(getContext());
        adapter.setListener(this);
        rv_tab_list.setAdapter(adapter);
        // An ItemTouchHelper with TabTouchHelperCallback over the adapter lets rows be dragged or
        // swiped.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new TabTouchHelperCallback(adapter));
        itemTouchHelper.attachToRecyclerView(rv_tab_list);
    }

    @Override
    public final void onTabRemoved(int position) {
        super.onTabRemoved(position);
    }

    @Override
    public final void findContainer() {
        super.findContainer();
        showFragment();
        adapter.setItems(tabManager.getTabs());
        // A height of 0 means the container has not been laid out yet, so a slide from getHeight
        // would travel no distance. The container is kept invisible with a transparent background,
        // and after 100 ms the slide and fade start once the height is known.
        if (ll_tab_container.getHeight() == 0) {
            ll_tab_container.setVisibility(View.INVISIBLE);
            ll_tab_container.setTranslationY(ll_tab_container.getHeight());
            view_tab_list_bg.setAlpha(0);
            ll_tab_container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ll_tab_container.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(ll_tab_container, "translationY", ll_tab_container.getHeight(),
                            0).setDuration(250).start();
                    ObjectAnimator.ofFloat(view_tab_list_bg, "alpha", 0, 1).setDuration(250).start();
                }
            }, 100);
        } else {
            // When the container already has a height, it slides up from its full height to 0
            // while the background fades in, both over 250 ms.
            ObjectAnimator.ofFloat(ll_tab_container, "translationY", ll_tab_container.getHeight(),
                    0).setDuration(250).start();
            ObjectAnimator.ofFloat(view_tab_list_bg, "alpha", 0, 1).setDuration(250).start();
        }
    }

    @Override
    public final void closeTabOverview() {
        // Slides the list down by its own height while the background fades out.
        ObjectAnimator.ofFloat(ll_tab_container, "translationY", 0, ll_tab_container.getHeight())
                .setDuration(250).start();
        ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(view_tab_list_bg, "alpha", 1, 0);
        bgAnimator.setDuration(250);
        // hideFragment runs whether the fade ends or is cancelled, so the fragment is hidden even
        // if the animation is interrupted.
        bgAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                hideFragment();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideFragment();
            }
        });
        bgAnimator.start();
    }

    @OnClick({ R.id.view_tab_list_bg, R.id.tv_tab_close_all, R.id.rl_tab_add })
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.view_tab_list_bg:
            closeTabOverview();
            break;
        case R.id.tv_tab_close_all:
           resetTabs();
            break;
        case R.id.rl_tab_add:
            addNewTab();
            break;
        }
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
        super.onEvent(eventInfo);
        int eventId = eventInfo.getId();
        if (eventId == 2004) {
            // 列表模式.显示Tab列表
            if (eventInfo.getObj() == null || !(eventInfo.getObj() instanceof Integer)) return;
            int mode = (int) eventInfo.getObj();
            // Mode 1 acts as a toggle: the list opens when hidden and closes when shown.
            if (mode == 1) {
                if (isHidden()) {
                    findContainer();
                } else {
                    closeTabOverview();
                }
            }
        }
    }

}
