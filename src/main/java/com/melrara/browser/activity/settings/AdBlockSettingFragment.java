/*
 * Shows the ad-block settings page: a switch that turns blocking on or off, an entry that opens
 * the host whitelist, and a counter of blocked ads with an estimated saved size. The switch state
 * and whitelist visibility are read from the inherited settings object whenever the views are
 * bound, which happens in initView and again in onResume. The counter is redrawn when the view is
 * created, when the page becomes visible or unhidden, and when event 2016 arrives. Turning
 * blocking on stores the setting before a notice dialog appears, and the clear control asks for
 * confirmation before zeroing the stored count.
 */
package com.melrara.browser.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.view.dialog.CustomDialog;

import java.util.HashMap;
import java.util.Map;

public class AdBlockSettingFragment extends BaseFragment {

    @Bind(R.id.adblock_enable)
    LSettingItemSwitch mEnableAdBlock;
    @Bind(R.id.adb_count_text)
    TextView mCountText;
    @Bind(R.id.adb_center_text)
    TextView mCountTotalText;
    @Bind(R.id.adb_unit)
    TextView mCountUnit;
    @Bind(R.id.adb_whitehost_list)
    LSettingItemList mWhiteHostList;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_adblock_setting;
    }

    @Override
    public final void initView(View view) {
        bindSettingItems();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            refreshAdCount();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onEvent(EventInfo event) {
        // Only event id 2016 triggers a recount; every event still reaches the base class
        // afterwards.
        if (event.getId() == 2016) {
            refreshAdCount();
        }
        super.onEvent(event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshAdCount();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refreshAdCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindSettingItems();
    }

    /**
     * Called from both initView and onResume, so the switch and whitelist row follow the stored
     * setting even if it changed while the page was away.
     */
    private void bindSettingItems() {
        mEnableAdBlock.setCheckedState(settings.isAdBlock());
        if (settings.isAdBlock()) {
            mWhiteHostList.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the whitelist row's space in the layout, so the page does not shift
            // when blocking is toggled.
            mWhiteHostList.setVisibility(View.INVISIBLE);
        }
        mEnableAdBlock.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checked) {
                if (checked) {
                    Map<String, String> params = new HashMap<>();
                    // The same event name is reported both ways; "auto" is "0" when blocking is
                    // switched on and "1" when it is switched off.
                    params.put("auto", "0");
                    EventReporter.trackEventWithParams("lsbr_ad_auto", params);
                    // The setting is stored and the row shown before the dialog opens, so blocking
                    // is already on while the notice is displayed.
                    settings.putBooleanSetting("AdBlock", true);
                    mEnableAdBlock.setCheckedState(true);
                    mWhiteHostList.setVisibility(View.VISIBLE);
                    CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.adblock_alert));
                    builder.setGravity(Gravity.CENTER);
                    builder.setCanceledOnTouchOutside(false);
                    builder.setConfirmButton(R.string.base_ok, new CustomDialog.OnDialogConfirmClickListener() {
                        @Override
                        public void confirm(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    builder.setOnDialogDismissListener(new CustomDialog.OnDialogDismissListener() {
                        @Override
                        public void onDismiss(CustomDialog dialog) {
                            // On dismiss the stored value is read again, and the switch is
                            // unchecked only if the setting is off by then; otherwise it stays on.
                            boolean isEnable = settings.isAdBlock();
                            if (!isEnable) {
                                settings.putBooleanSetting("AdBlock", false);
                                mEnableAdBlock.setCheckedState(false);
                            }
                        }
                    });
                    builder.create().show();
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("auto", "1");
                    EventReporter.trackEventWithParams("lsbr_ad_auto", params);
                    settings.putBooleanSetting("AdBlock", false);
                    mWhiteHostList.setVisibility(View.INVISIBLE);
                }
            }
        });
        mWhiteHostList.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checked) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AdvWhiteManageActivity.class);
                startActivity(intent);
            }
        });
    }

    final void refreshAdCount() {
        int count = settings.getAdBlockCount();
        // Each blocked ad is counted as 10 KB, e.g. a count of 3 gives 3 * 1024 * 10 = 30720
        // bytes. The long literal keeps the product from overflowing int for large counts. The
        // returned array holds the number at index 0 and its unit at index 1.
        String[] text = CommonUtils.formatFileSize(count * 1024L * 10);
        // The label is a resource prefix, the raw count, then a resource suffix.
        mCountText.setText(ColorUtils.getContext().getString(R.string.adb_count_text) + count + ColorUtils.getContext().getString(R.string.adb_count_text_end));
        mCountTotalText.setText(text[0]);
        mCountUnit.setText(text[1]);
    }

    @OnClick(R.id.adb_clear)
    public void onClick(View v) {
        if (v.getId() == R.id.adb_clear) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setTitle(getString(R.string.reset_adblock_count));
            builder.setGravity(Gravity.CENTER);
            builder.setCanceledOnTouchOutside(false);
            builder.setConfirmButton(R.string.base_ok, new CustomDialog.OnDialogConfirmClickListener() {
                @Override
                public void confirm(CustomDialog dialog) {
                    // The count is zeroed only on confirm, and the counter is redrawn right away
                    // so it shows zero without waiting for a visibility change.
                    settings.setAdBlockCount(0);
                    refreshAdCount();
                    dialog.dismiss();
                }
            });
            builder.setCancleButton(R.string.base_cancel, new CustomDialog.OnDialogCancleClickListener() {
                @Override
                public void cancle(CustomDialog dialog) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

}
