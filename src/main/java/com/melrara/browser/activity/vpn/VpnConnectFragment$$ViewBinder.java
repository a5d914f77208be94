/*
 * Binds the connect fragment's view fields and its server-selection click for ButterKnife. bind
 * looks up each id in source through the finder, casts the view to the field's type and assigns it
 * to the target, then hooks ll_select_server to target.onClick. unbind clears the same twelve
 * fields, so the fragment no longer holds the old view tree; the fields are null until bind runs
 * and again after unbind.
 */
package com.melrara.browser.activity.vpn;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;
import com.melrara.browser.view.SwitchButton;
import com.melrara.browser.view.TitleBarView;
import com.melrara.browser.view.VpnIndicatorView;

public class VpnConnectFragment$$ViewBinder<T extends VpnConnectFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws when the id is not found in source, naming the field through the
        // description string. Fields typed as plain View skip castView; every other field goes
        // through castView, which fails with the same description if the view has another type.
        target.fake_status_bar = (View) finder.findRequiredView(source, R.id.fake_status_bar, "field 'fake_status_bar'");
        target.tbv_vpn_container = (TitleBarView) finder.castView((View) finder.findRequiredView(source, R.id.tbv_vpn_container, "field 'tbv_vpn_container'"), R.id.tbv_vpn_container, "field 'tbv_vpn_container'");
        target.sw_connect_switch = (SwitchButton) finder.castView((View) finder.findRequiredView(source, R.id.sw_connect_switch, "field 'sw_connect_switch'"), R.id.sw_connect_switch, "field 'sw_connect_switch'");
        target.iv_connect_switch = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_connect_switch, "field 'iv_connect_switch'"), R.id.iv_connect_switch, "field 'iv_connect_switch'");
        target.tv_vpn_connect_server = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_vpn_connect_server, "field 'tv_vpn_connect_server'"), R.id.tv_vpn_connect_server, "field 'tv_vpn_connect_server'");
        target.viv_indicator = (VpnIndicatorView) finder.castView((View) finder.findRequiredView(source, R.id.viv_indicator, "field 'viv_indicator'"), R.id.viv_indicator, "field 'viv_indicator'");
        target.rl_vpn_indicator_bg = (View) finder.findRequiredView(source, R.id.rl_vpn_indicator_bg, "field 'rl_vpn_indicator_bg'");
        target.tv_vpn_indicator = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_vpn_indicator, "field 'tv_vpn_indicator'"), R.id.tv_vpn_indicator, "field 'tv_vpn_indicator'");
        target.iv_vpn_indicator = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_vpn_indicator, "field 'iv_vpn_indicator'"), R.id.iv_vpn_indicator, "field 'iv_vpn_indicator'");
        target.tv_vpn_connect_state = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_vpn_connect_state, "field 'tv_vpn_connect_state'"), R.id.tv_vpn_connect_state, "field 'tv_vpn_connect_state'");
        target.tv_vpn_connect_tips = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_vpn_connect_tips, "field 'tv_vpn_connect_tips'"), R.id.tv_vpn_connect_tips, "field 'tv_vpn_connect_tips'");
        target.tv_vpn_connect_speed = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_vpn_connect_speed, "field 'tv_vpn_connect_speed'"), R.id.tv_vpn_connect_speed, "field 'tv_vpn_connect_speed'");
        ((View) finder.findRequiredView(source, R.id.ll_select_server, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            // Clicks go through DebouncingOnClickListener, which drops further clicks until its
            // posted re-enable runs, so one quick double tap cannot open the server page twice.
            // The clicked view reaches target.onClick unchanged, and that method switches on its
            // id.
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listener set in bind stays on the view.
        target.fake_status_bar = null;
        target.tbv_vpn_container = null;
        target.sw_connect_switch = null;
        target.iv_connect_switch = null;
        target.tv_vpn_connect_server = null;
        target.viv_indicator = null;
        target.rl_vpn_indicator_bg = null;
        target.tv_vpn_indicator = null;
        target.iv_vpn_indicator = null;
        target.tv_vpn_connect_state = null;
        target.tv_vpn_connect_tips = null;
        target.tv_vpn_connect_speed = null;
    }
}
