/*
 * ButterKnife binder for the About screen: it finds eight views by layout id, casts each to its
 * field's declared type and stores it on the fragment, and unbind sets all eight fields back to
 * null. Several fields differ from their ids: update_setting comes from update, description from
 * app_description, mAppIcon from headimage and mDevMode from developermode.
 */
package com.melrara.browser.activity.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class AboutFragment$$ViewBinder<T extends AboutFragment> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {
		// findRequiredView fails when the id is absent from the inflated layout, so each of these
		// views must exist in the fragment's layout.
		target.update_setting = (LSettingItemList) finder.castView((View) finder.findRequiredView(source, R.id.update, "field 'update_setting'"), R.id.update, "field 'update_setting'");
		target.description = (LSettingItemList) finder.castView((View) finder.findRequiredView(source, R.id.app_description, "field 'description'"), R.id.app_description, "field 'description'");
		target.mVersionInfo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.version, "field 'mVersionInfo'"), R.id.version, "field 'mVersionInfo'");
		target.share_to_friends = (LSettingItemList) finder.castView((View) finder.findRequiredView(source, R.id.share_to_friends, "field 'share_to_friends'"), R.id.share_to_friends, "field 'share_to_friends'");
		target.mAppIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.headimage, "field 'mAppIcon'"), R.id.headimage, "field 'mAppIcon'");
		target.mDevMode = (LSettingItemList) finder.castView((View) finder.findRequiredView(source, R.id.developermode, "field 'mDevMode'"), R.id.developermode, "field 'mDevMode'");
		target.software_service = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.software_service, "field 'software_service'"), R.id.software_service, "field 'software_service'");
		target.privacy_guide = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.privacy_guide, "field 'privacy_guide'"), R.id.privacy_guide, "field 'privacy_guide'");
	}

	@Override
	public void unbind(T target) {
		// Once this runs, any code still reaching the fragment's view fields sees null.
		target.update_setting = null;
		target.description = null;
		target.mVersionInfo = null;
		target.share_to_friends = null;
		target.mAppIcon = null;
		target.mDevMode = null;
		target.software_service = null;
		target.privacy_guide = null;
	}

}
