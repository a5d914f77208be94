/*
 * Looks up each view the settings fragment needs in its layout by resource id, casts it to the
 * field's type and stores it on the fragment. It then attaches a debounced click listener to the
 * clear control that forwards to the fragment's onClick. unbind nulls the stored view fields but
 * leaves the click listener on its view.
 */
package com.melrara.browser.activity.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class AdBlockSettingFragment$$ViewBinder<T extends AdBlockSettingFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is not in the layout, so
        // every bound id must exist in the fragment's layout.
        view = (View) finder.findRequiredView(source, R.id.adblock_enable, "field 'mEnableAdBlock'");
        target.mEnableAdBlock = (LSettingItemSwitch) finder.castView(view, R.id.adblock_enable, "field 'mEnableAdBlock'");
        view = (View) finder.findRequiredView(source, R.id.adb_count_text, "field 'mCountText'");
        target.mCountText = (TextView) finder.castView(view, R.id.adb_count_text, "field 'mCountText'");
        view = (View) finder.findRequiredView(source, R.id.adb_center_text, "field 'mCountTotalText'");
        target.mCountTotalText = (TextView) finder.castView(view, R.id.adb_center_text, "field 'mCountTotalText'");
        view = (View) finder.findRequiredView(source, R.id.adb_unit, "field 'mCountUnit'");
        target.mCountUnit = (TextView) finder.castView(view, R.id.adb_unit, "field 'mCountUnit'");
        view = (View) finder.findRequiredView(source, R.id.adb_whitehost_list, "field 'mWhiteHostList'");
        target.mWhiteHostList = (LSettingItemList) finder.castView(view, R.id.adb_whitehost_list, "field 'mWhiteHostList'");
        view = (View) finder.findRequiredView(source, R.id.adb_clear, "method 'onClick'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // opens only one reset dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mEnableAdBlock = null;
        target.mCountText = null;
        target.mCountTotalText = null;
        target.mCountUnit = null;
        target.mWhiteHostList = null;
    }
}
