/*
 * Binds the developer-mode fragment's six switch rows and its exit button by id, casting each view
 * to its field's type. unbind clears all seven fields, so the fragment holds no view references
 * once released.
 */
package com.melrara.browser.activity.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class DeveloperModeFragment$$ViewBinder<T extends DeveloperModeFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails, naming the quoted field, when an id is missing from the layout. A
     * layout that drops any of these ids therefore breaks bind instead of leaving a null field.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.dev_inspect, "field 'mDevInspect'");
        target.mDevInspect = finder.castView(view, R.id.dev_inspect, "field 'mDevInspect'");
        view = finder.findRequiredView(source, R.id.dev_leak, "field 'mDevLeak'");
        target.mDevLeak = finder.castView(view, R.id.dev_leak, "field 'mDevLeak'");
        view = finder.findRequiredView(source, R.id.dev_load, "field 'mDevLoadTime'");
        target.mDevLoadTime = finder.castView(view, R.id.dev_load, "field 'mDevLoadTime'");
        view = finder.findRequiredView(source, R.id.dev_vpn, "field 'dev_vpn'");
        target.dev_vpn = finder.castView(view, R.id.dev_vpn, "field 'dev_vpn'");
        view = finder.findRequiredView(source, R.id.dev_dhid, "field 'mDevCopyDhid'");
        target.mDevCopyDhid = finder.castView(view, R.id.dev_dhid, "field 'mDevCopyDhid'");
        view = finder.findRequiredView(source, R.id.dev_log, "field 'dev_log'");
        target.dev_log = finder.castView(view, R.id.dev_log, "field 'dev_log'");
        view = finder.findRequiredView(source, R.id.exit_devmode, "field 'mDisableBtn'");
        target.mDisableBtn = finder.castView(view, R.id.exit_devmode, "field 'mDisableBtn'");
    }

    /**
     * After this, any callback that reaches one of these fields sees null.
     */
    @Override public void unbind(T target) {
        target.mDevInspect = null;
        target.mDevLeak = null;
        target.mDevLoadTime = null;
        target.dev_vpn = null;
        target.mDevCopyDhid = null;
        target.dev_log = null;
        target.mDisableBtn = null;
    }
}
