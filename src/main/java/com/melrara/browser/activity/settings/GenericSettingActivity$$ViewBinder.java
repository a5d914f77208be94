/*
 * Connects GenericSettingActivity's view fields to the views in its inflated layout through
 * ButterKnife. bind looks up each id in source through the Finder, casts the view to the field's
 * type, stores it on the target, and attaches a click handler to the reset view. unbind sets every
 * one of those fields back to null so the target stops holding the views. bind must run after the
 * layout exists and before the activity uses the fields, and the set of ids here has to stay in
 * step with the activity's @Bind fields.
 */
package com.melrara.browser.activity.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;
import com.melrara.browser.view.TitleBarView;

/**
 * Class: inner GenericSettingActivity ViewBinder
 *
 */
public class GenericSettingActivity$$ViewBinder<T extends GenericSettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each view is looked up as required, so a layout missing any of these ids makes bind fail
        // instead of leaving a null field. The quoted descriptions name the field in that failure
        // message.
        View view;
        view = (View) finder.findRequiredView(source, R.id.tbv_setting, "field 'tbv_setting'");
        target.tbv_setting = (TitleBarView) finder.castView(view, R.id.tbv_setting, "field 'tbv_setting'");
        view = (View) finder.findRequiredView(source, R.id.reset, "field 'mResetBtn' and method 'onClick'");
        target.mResetBtn = (TextView) finder.castView(view, R.id.reset, "field 'mResetBtn'");
        // The reset view both fills mResetBtn and forwards its clicks to target.onClick, the
        // method that carries @OnClick for the same id. The debouncing listener drops a click that
        // follows another one too quickly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.restoretabs, "field 'mRestoreTabs'");
        target.mRestoreTabs = (LSettingItemSwitch) finder.castView(view, R.id.restoretabs, "field 'mRestoreTabs'");
        view = (View) finder.findRequiredView(source, R.id.gesture_backorforward, "field 'mBackBySwipe'");
        target.mBackBySwipe = (LSettingItemSwitch) finder.castView(view, R.id.gesture_backorforward, "field 'mBackBySwipe'");
        view = (View) finder.findRequiredView(source, R.id.gesture_scrollbyvolume, "field 'mScrollByVolume'");
        target.mScrollByVolume = (LSettingItemSwitch) finder.castView(view, R.id.gesture_scrollbyvolume, "field 'mScrollByVolume'");
        view = (View) finder.findRequiredView(source, R.id.search_suggestion, "field 'mSearchSuggest'");
        target.mSearchSuggest = (LSettingItemSwitch) finder.castView(view, R.id.search_suggestion, "field 'mSearchSuggest'");
        view = (View) finder.findRequiredView(source, R.id.fontsize, "field 'mTextSize'");
        target.mTextSize = (LSettingItemList) finder.castView(view, R.id.fontsize, "field 'mTextSize'");
        view = (View) finder.findRequiredView(source, R.id.language, "field 'mLanguage'");
        target.mLanguage = (LSettingItemList) finder.castView(view, R.id.language, "field 'mLanguage'");
        view = (View) finder.findRequiredView(source, R.id.openmode, "field 'mOpenMode'");
        target.mOpenMode = (LSettingItemList) finder.castView(view, R.id.openmode, "field 'mOpenMode'");
        view = (View) finder.findRequiredView(source, R.id.search_engine, "field 'mSearchEngine'");
        target.mSearchEngine = (LSettingItemList) finder.castView(view, R.id.search_engine, "field 'mSearchEngine'");
        view = (View) finder.findRequiredView(source, R.id.gesture_swiperefresh, "field 'mSwipeRefresh'");
        target.mSwipeRefresh = (LSettingItemSwitch) finder.castView(view, R.id.gesture_swiperefresh, "field 'mSwipeRefresh'");
        view = (View) finder.findRequiredView(source, R.id.imagemode, "field 'mImgMode'");
        target.mImgMode = (LSettingItemSwitch) finder.castView(view, R.id.imagemode, "field 'mImgMode'");
        view = (View) finder.findRequiredView(source, R.id.tab_style, "field 'tab_style'");
        target.tab_style = (LSettingItemList) finder.castView(view, R.id.tab_style, "field 'tab_style'");
        view = (View) finder.findRequiredView(source, R.id.container_gesture_setting, "field 'mGestureContainer'");
        target.mGestureContainer = (LinearLayout) finder.castView(view, R.id.container_gesture_setting, "field 'mGestureContainer'");
    }

    @Override
    public void unbind(T target) {
        // Clears every bound field so the activity no longer references its views once it is torn
        // down. The click listener set in bind stays attached to the reset view itself.
        target.tbv_setting = null;
        target.mResetBtn = null;
        target.mRestoreTabs = null;
        target.mBackBySwipe = null;
        target.mScrollByVolume = null;
        target.mSearchSuggest = null;
        target.mTextSize = null;
        target.mLanguage = null;
        target.mOpenMode = null;
        target.mSearchEngine = null;
        target.mSwipeRefresh = null;
        target.mImgMode = null;
        target.tab_style = null;
        target.mGestureContainer = null;
    }
}
