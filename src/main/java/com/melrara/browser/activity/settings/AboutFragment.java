/*
 * Builds the settings About screen: it shows the app version from PackageManager and wires rows
 * that post a store-page event, open the description screen or share a store link. Two text links
 * open the terms screen with a target extra naming the page. Tapping the app icon quickly enough
 * turns on developer mode in AppSettings and reveals the developer row, whose visibility is also
 * set at creation and on event 2019. updateCallback turns an update-check result into toasts.
 */
package com.melrara.browser.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.melrara.http.Callback;
import com.bluefay.log.ExceptionReporter;
import com.bluefay.widget.ToastHelper;
import com.elbebex.core.util.PackageUtils;
import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.constant.Constants;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.ToastUtils;

public class AboutFragment extends BaseFragment {

	@Bind(R.id.update)
	LSettingItemList update_setting;

	@Bind(R.id.app_description)
	LSettingItemList description;

	@Bind(R.id.version)
	TextView mVersionInfo;

	String packageName;

	private String versionName;

	@Bind(R.id.share_to_friends)
	LSettingItemList share_to_friends;

	@Bind(R.id.headimage)
	ImageView mAppIcon;

	@Bind(R.id.developermode)
	LSettingItemList mDevMode;

	@Bind(R.id.software_service)
	TextView software_service;

	@Bind(R.id.privacy_guide)
	TextView privacy_guide;

	private com.bluefay.material.LoadingDialog progressDialog;

	/**
	 * Code 1 carries an UpdateInfo. The ternary yields null when there is none, or when it names
	 * another package that is already installed, and that case shows the up-to-date toast, while a
	 * real update returns silently. Codes 11 and 13 are reported and, like any other code, end in
	 * the network-error toast.
	 */
	private Callback updateCallback = new Callback() {
		@Override
		public final void onComplete(int i, Object obj) {
			// The dialog is closed and dropped before the result is handled, so every code leaves
			// no dialog behind.
			if (AboutFragment.this.progressDialog != null) {
				AboutFragment.this.progressDialog.hide();
				AboutFragment.this.progressDialog.dismiss();
				AboutFragment.this.progressDialog = null;
			}
			switch (i) {
				case 1:
					com.melrara.browser.update.bean.UpdateInfo updateInfo = (com.melrara.browser.update.bean.UpdateInfo) obj;
					if ((updateInfo != null
							&& PackageUtils.isPackageInstalled(AboutFragment.this.getContext(),
							updateInfo.packageName)
							&& !updateInfo.packageName.equals(
							AboutFragment.this.getContext()
									.getPackageName())
							? null : updateInfo) == null) {
						ExceptionReporter.report("has no update");
						ToastHelper.show(R.string.settings_version_is_latest);
						return;
					}
					return;
				case 11:
					ExceptionReporter.report("none wifi");
					break;
				case 13:
					ExceptionReporter.report("time out");
					break;
				default:
					break;
			}
			ToastHelper.show(R.string.settings_version_network_error);
		}
	};

	@Override
	public final int getLayoutId() {
		return R.layout.fragment_about;
	}

	@Override
	public final void initView(View view) {

		PackageManager manager;
		PackageInfo info = null;
		Activity activity = getActivity();
		manager = activity.getPackageManager();
		try {
			// If the lookup fails, versionName and packageName stay null and the version label is
			// set from null.
			info = manager.getPackageInfo(activity.getPackageName(), 0);
			// e.g. versionName 2.3 displays as v2.3.
			versionName = "v" + info.versionName;
			packageName = info.packageName;
			System.out.println("当前app版本号为：" + versionName);
			System.out.println("当前app版appPackName为：" + packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mVersionInfo.setText(versionName);

		update_setting.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
			@Override
			public void onItemClick(boolean on) {
				LogUtils.logDebug("check update");
				// packageName is read at click time, so it is whatever initView found, or null if
				// the lookup failed.
				EventBusUtils.postEvent(1001, String.format(Constants.playStoreUrlFormat, packageName), null);
				getActivity().onBackPressed();
			}
		});
		description.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
			@Override
			public void onItemClick(boolean on) {
				Intent intent = new Intent(getContext(),DescriptionActivity.class);
				getContext().startActivity(intent);
			}
		});

		share_to_friends.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
			@Override
			public void onItemClick(boolean on) {
				String urlShare = String.format(Constants.playStoreUrlFormat, packageName);
				CommonUtils.shareText(getContext(), getString(R.string.share_to_friends), urlShare);
			}
		});

		// Seven taps on the icon within three seconds turn on developer mode
		mAppIcon.setOnClickListener(new View.OnClickListener() {
			// Tap times of the last seven taps, oldest first; the slots hold zeros until seven
			// taps have been made.
			long[] mClicks = new long[7];

			@Override
			public void onClick(View v) {
				System.arraycopy(mClicks,1,mClicks,0,mClicks.length - 1);
				mClicks[mClicks.length - 1] = SystemClock.uptimeMillis();
				// True when the oldest of the last seven taps is within 3000 ms of now. For
				// example, taps at 10000, 10400 … 12400 give 10000 >= 9400, and each further quick
				// tap passes again.
				if (mClicks[0] >= (SystemClock.uptimeMillis() - 3000)) {
					Log.e("XYZ","enter 7 times click.");
					ToastUtils.showToast(getActivity(), ColorUtils.getContext().getString(R.string.dev_open_developer_mode));
					// This only shows the row; its click listener is set when initView runs again
					// or when event 2019 arrives with dev mode on.
					mDevMode.setVisibility(View.VISIBLE);
					AppSettings.getInstance().setDevMode(true);
				}
			}
		});

		// Restores the developer row from the stored setting each time the view is built.
		if (AppSettings.getInstance().isDevMode()) {
			mDevMode.setVisibility(View.VISIBLE);
			mDevMode.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
				@Override
				public void onItemClick(boolean on) {
					EventBusUtils.postEvent(2020,null,null);
				}
			});
		} else {
			mDevMode.setVisibility(View.GONE);
		}

		software_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AboutTermsActivity.class);
				// AboutTermsActivity reads this extra to choose between the software and privacy
				// pages.
				intent.putExtra("target","software");
				getContext().startActivity(intent);
			}
		});

		privacy_guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AboutTermsActivity.class);
				intent.putExtra("target","privacy");
				getContext().startActivity(intent);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.logDebug("onResume");
	}

	@Override
	public void onEvent(EventInfo event) {
		// Event 2019 re-reads the dev mode setting: when it is on, the row is shown and wired to
		// post 2020; when off, the row is hidden and 2021 is posted.
		switch (event.getId()) {
			case 2019:
				if (AppSettings.getInstance().isDevMode()) {
					mDevMode.setVisibility(View.VISIBLE);
					mDevMode.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
						@Override
						public void onItemClick(boolean on) {
							EventBusUtils.postEvent(2020,null,null);
						}
					});
				} else {
					mDevMode.setVisibility(View.GONE);
					EventBusUtils.postEvent(2021,null,null);
				}
				break;
		}

		// Every event, handled here or not, is passed on to BaseFragment.
		super.onEvent(event);
	}
}
