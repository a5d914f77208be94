/*
 * Shows the open tabs as a horizontally paged row of cards, with a switch between normal and
 * incognito mode, an add button, a back button and a delete-all button. initView builds the
 * helpers, adapter and pager and then sizes them. findContainer is the entry point each time the
 * overview opens: it captures a thumbnail of the current page, loads the tab list and scrolls to
 * the current tab. updatePadding sizes the cards and pager from the screen and reruns after
 * configuration changes. updateMode keeps the incognito setting, the background colour and the
 * mode buttons in step. Event 2004 with mode 0 reopens the overview, and event 2010 refreshes the
 * current thumbnail.
 */
package com.melrara.browser.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.api.utils.ViewUtils;
import com.melrara.browser.R;
import com.melrara.browser.activity.tab.ScrollSpeedLinearLayoutManger;
import com.melrara.browser.activity.tab.TabAnimatorHelper;
import com.melrara.browser.activity.tab.TabBaseFragment;
import com.melrara.browser.activity.tab.TabCardAdapter;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.activity.tab.TabTouchHelperCallback;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.view.RemindDeleteButton;
import com.melrara.framework.util.ToastUtils;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class TabCardFragment extends TabBaseFragment {
    /**
     * updateMode maps INGORE to an incognito setting of true and DEFAULT to false.
     */
    public enum TabMode {
        DEFAULT,    //普通模式
        INGORE      //无痕模式
    }
    @Bind(R.id.colorView) View colorView;
    @Bind(R.id.ll_tab_title) LinearLayout ll_tab_title;
    @Bind(R.id.rl_tab_root) RelativeLayout rl_tab_root;
    @Bind(R.id.ll_tab_ignore_mode) LinearLayout ll_tab_ignore_mode;
    @Bind(R.id.ll_tab_default_mode) LinearLayout ll_tab_default_mode;
    @Bind(R.id.recycleViewPager) RecyclerViewPager recyclerViewPager;
    @Bind(R.id.rl_tab_add) RelativeLayout rl_tab_add;
    @Bind(R.id.rdb_tab_delete) RemindDeleteButton rdb_tab_delete;
    @Bind(R.id.tv_ignore_dec) TextView tv_ignore_dec;

    private TabAnimatorHelper animatorHelper;
    /**
     * Card width and card translation from animatorHelper, refreshed by each updatePadding and
     * handed to the adapter as the card size.
     */
    private int offsetX = 0, offsetY = 0;

    public TabMode tabMode = TabMode.DEFAULT;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_tab;
    }

    @Override
    public final void findContainer() {
        super.findContainer();
        // Padding is recomputed before the list is filled, so cards are laid out at the current
        // screen size.
        updatePadding();
        showFragment();
        broadcastShow();

        //当前tab,生成bitmap
        byte[] result = TabManager.captureThumbnail(containerLayout);
        tabManager.getCurrentTab().setThumbnail(result);

        //列表数据 列表定位
        adapter.setItems(tabManager.getTabs());
        int position = tabManager.getCurrentIndex();
        // Scrolling to the current index makes the overview open on the active tab's card.
        recyclerViewPager.scrollToPosition(position);
    }

    @Override
    public final void closeTabOverview() {
        hideFragment();
        // Posts event 2005 with no payload after the fragment is hidden.
        EventBusUtils.postEvent(2005, null, null);
    }

    @Override
    public final void dispatchTouch(MotionEvent event) {
        super.dispatchTouch(event);

        // close the delete button when the touch lands outside of it
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (rdb_tab_delete == null) return;

            // Raw coordinates are screen-based, matching getLocationOnScreen below. For example, a
            // button at (900, 100) measuring 120 by 60 spans x 900 to 1020 and y 100 to 160.
            int x = (int)event.getRawX();
            int y = (int)event.getRawY();
            boolean inside = false;
            if (rdb_tab_delete != null) {
                int[] location = new int[2];
                rdb_tab_delete.getLocationOnScreen(location);

                int left = location[0];
                int top  = location[1];
                int right  = left + rdb_tab_delete.getMeasuredWidth();
                int bottom = top + rdb_tab_delete.getMeasuredHeight();

                // Bounds are inclusive, so in that example a touch at exactly (1020, 160) still
                // counts as inside and leaves the button open.
                if (y >= top && y <= bottom && x >= left && x <= right) {
                    inside = true;
                }
            }

            if (!inside) rdb_tab_delete.close();
        }
    }

    @Override
    public final void initView(View view) {
        super.initView(view);
        EventReporter.trackEvent("lsbr_tabs_expo");
        // animatorHelper must exist before updatePadding, which reads its sizes.
        animatorHelper = new TabAnimatorHelper(view);
        // The listener runs when the delete button reports a delete, clearing all tabs through
        // resetTabs and recording the event.
        rdb_tab_delete.setOnRemindDeleteListener(() -> {
            resetTabs();
            EventReporter.trackEvent("lsbr_tabs_deleteall");
        });
        // The mode is applied without animation from the stored incognito flag. This call can come
        // before the adapter exists because only the animated branch touches the adapter.
        updateMode(AppSettings.getInstance().isIncognito() ? TabMode.INGORE : TabMode.DEFAULT, false);

        // Slow scroll speed on the layout manager slows programmatic scrolls such as
        // smoothScrollToPosition.
        ScrollSpeedLinearLayoutManger layout = new ScrollSpeedLinearLayoutManger(getContext());
        layout.setSpeedSlow();
        recyclerViewPager.setLayoutManager(layout);
        adapter = new TabCardAdapter(getContext());
        adapter.setListener(this);
        recyclerViewPager.setAdapter(adapter);
        // Attaching an ItemTouchHelper with TabTouchHelperCallback over the adapter enables
        // dragging or swiping cards on the pager.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new TabTouchHelperCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerViewPager);

        // Must come last in initView because it casts adapter to TabCardAdapter and uses
        // animatorHelper, both created above.
        updatePadding();
    }

    // lays out the title margin, card size and pager padding for the current screen
    private void updatePadding() {
        // The title's top margin is 10dp in landscape and 30dp in portrait.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_tab_title.getLayoutParams();
        params.topMargin = ColorUtils.getResources().getDimensionPixelOffset(DisplayUtils.isLandscape(getActivity())
                ? R.dimen.dp_10 : R.dimen.dp_30);
        ll_tab_title.requestLayout();

        // Sizes are refreshed first so that the width and translation read next match the current
        // screen.
        animatorHelper.updateSizes();
        offsetX = animatorHelper.getTabWidth();
        offsetY = animatorHelper.getTabTranslation();
        ((TabCardAdapter)adapter).setCardSize(offsetX, offsetY);
        int screenWidth = DisplayUtils.getScreenWidth();
        int screenHeight = DisplayUtils.getScreenHeight();
        // Each side gets 22% of the screen. On a 1080 by 1920 screen that gives a horizontal inset
        // of 237 (from 237.6) and a vertical inset of 422 (from 422.4). If dp_60 were 180px and
        // the scale ratio 0.5, the title height would be 90 and the bottom padding 512.
        int horizontalOffset = (int) (screenWidth * 0.22f);
        int verticalOffset = (int) (screenHeight * 0.22f);
        int titleHeight = (int) (ColorUtils.getResources().getDimensionPixelOffset(R.dimen.dp_60)
                * animatorHelper.getTabScaleRatio());
        recyclerViewPager.setPadding(horizontalOffset, verticalOffset, horizontalOffset, titleHeight + verticalOffset);
    }

    /**
     * Single handler for the five clickable views; ids not listed in the switch fall through and
     * do nothing.
     */
    @OnClick({ R.id.ll_tab_default_mode, R.id.ll_tab_ignore_mode, R.id.rl_tab_add, R.id.rdb_tab_delete, R.id.rl_tab_back })
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.rl_tab_back:
            EventReporter.trackEvent("lsbr_tabs_back");
            handleBackPressed();
            break;
        case R.id.rl_tab_add:
            //新增tab的统计
            EventReporter.trackEvent("lsbr_tabs_add");
            addNewTab();
            break;
        case R.id.rdb_tab_delete:
            // The tap is passed to the delete button itself, and the actual reset happens in the
            // listener set in initView.
            rdb_tab_delete.click();
            break;
        case R.id.ll_tab_ignore_mode:
            EventReporter.trackEvent("lsbr_tabs_ghost");
            // Switching to incognito only takes effect when it is not already on; a tap on the
            // active mode only records the event.
            if (!AppSettings.getInstance().isIncognito()) {
                updateMode(TabMode.INGORE, true);
                ToastUtils.showToast(getContext(), R.string.msg_ignore_mode_open);
            }
            break;
        case R.id.ll_tab_default_mode:
            EventReporter.trackEvent("lsbr_tabs_normal");
            if (AppSettings.getInstance().isIncognito()) {
                updateMode(TabMode.DEFAULT, true);
                ToastUtils.showToast(getContext(), R.string.msg_ignore_mode_close);
            }
            break;
        }
    }

    private void updateMode(TabMode mode, boolean animation) {
        // The setting is written first, so the isIncognito read further down already reflects the
        // new mode.
        AppSettings.getInstance().setIncognito(mode == TabMode.INGORE);
        if (animation) {
            final Integer bgColor = mode == TabMode.INGORE ? getResources().getColor(R.color.tab_mode_ignore_bg)
                    : getResources().getColor(R.color.tab_mode_default_bg);
            // colorView takes the new colour at once and grows from scale 0 to 1 over 250 ms,
            // pivoting on the incognito button's screen position. The root background is switched
            // only when the animation ends, so the old colour shows behind the growing overlay.
            colorView.setBackgroundColor(bgColor);

            int[] vLocation = new int[2];
            ll_tab_ignore_mode.getLocationOnScreen(vLocation);

            AnimatorSet animatorSet = new AnimatorSet();
            colorView.setPivotX(vLocation[0]);
            colorView.setPivotY(vLocation[1]);
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(colorView, "scaleX", 0f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(colorView, "scaleY", 0f, 1f);
            animatorSet.setDuration(250);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.play(animatorX).with(animatorY);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rl_tab_root.setBackgroundColor(bgColor);
                    rl_tab_root.clearAnimation();
                }
            });
            animatorSet.start();

            if (tabManager != null) {
                ((TabCardAdapter) adapter).updateCloseIcons(recyclerViewPager);
            }
        } else {
            // Without animation the root background is set straight to the mode's colour, as at
            // startup.
            rl_tab_root.setBackgroundColor(mode == TabMode.DEFAULT ? getResources().getColor(R.color.tab_mode_default_bg) :
                    getResources().getColor(R.color.tab_mode_ignore_bg));
        }

        boolean isIngoreMode = AppSettings.getInstance().isIncognito();
        // In each mode button, the first child is enabled and the second child shown only for the
        // active mode; the description text appears only in incognito mode.
        ViewUtils.setEnabledRecursive(ll_tab_ignore_mode.getChildAt(0), isIngoreMode);
        ViewUtils.setEnabledRecursive(ll_tab_default_mode.getChildAt(0), !isIngoreMode);
        ll_tab_ignore_mode.getChildAt(1).setVisibility(isIngoreMode ? View.VISIBLE : View.INVISIBLE);
        ll_tab_default_mode.getChildAt(1).setVisibility(!isIngoreMode ? View.VISIBLE : View.INVISIBLE);
        tv_ignore_dec.setVisibility(!isIngoreMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs 100 ms later and returns early if the activity is gone or finishing or the fragment
        // is hidden. It then resizes, reloads the tabs and scrolls smoothly to the current one.
        recyclerViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing() || isHidden()) return;
                updatePadding();
                adapter.setItems(tabManager.getTabs());
                int position = tabManager.getCurrentIndex();
                recyclerViewPager.smoothScrollToPosition(position);
            }
        }, 100);
    }


    @Override
    public void onEvent(EventInfo eventInfo) {
        super.onEvent(eventInfo);
        int eventId = eventInfo.getId();
        switch (eventId) {
        case 2004:
            // 卡片模式.显示Tab卡片
            if (eventInfo.getObj() == null || !(eventInfo.getObj() instanceof Integer)) return;
            int mode = (int) eventInfo.getObj();
            if (mode == 0) {
                findContainer();
            }
            break;
        case 2010:
            // refresh the current tab's thumbnail
            if (containerLayout == null) {
                containerLayout = (FrameLayout) getActivity().findViewById(R.id.layout_container);
            }
            byte[] result = TabManager.captureThumbnail(containerLayout);
            tabManager.getCurrentTab().setThumbnail(result);
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes an open delete button so it does not stay open when the screen
        // comes back.
        if (rdb_tab_delete != null) {
            rdb_tab_delete.close();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment also closes the delete button, but only when it is open.
        if (hidden && rdb_tab_delete != null) {
            if (rdb_tab_delete.isOpen()) rdb_tab_delete.close();
        }
    }
}
