/*
 * Lets the user choose which kinds of browsing data to wipe, then wipes them. Four checkbox rows
 * mirror flags kept in the shared settings object. Each toggle stores its flag and recolours the
 * title-bar confirm text. Confirm reads the same flags again: if none is set it only shows a
 * toast, otherwise a dialog asks first and then runs the matching WebViewCleaner calls against a
 * short-lived web view. setupSettings runs from both initView and onResume, so the rows are
 * resynced with the stored flags whenever the screen returns.
 */
package com.melrara.browser.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;

import butterknife.Bind;

import com.melrara.browser.R;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.utils.WebViewCleaner;
import com.melrara.browser.view.TitleBarView;
import com.melrara.browser.view.dialog.CustomDialog;
import com.melrara.browser.webcore.MixedWebView;
import com.melrara.framework.util.ToastUtils;

public class ClearDataActivity extends BaseActivity {

    @Bind(R.id.clear_input)
    LSettingItemCheckbox mClearInput;
    @Bind(R.id.clear_cache)
    LSettingItemCheckbox mClearCache;
    @Bind(R.id.clear_history)
    LSettingItemCheckbox mClearHistory;
    @Bind(R.id.clear_cookie)
    LSettingItemCheckbox mClearCookies;
    @Bind(R.id.tbv_cleardata)
    TitleBarView tbv_cleardata;

    /**
     * As a field initializer, this listener reads the flags at click time. It is installed
     * unconditionally in initView, so the grey confirm colour is only a cue. This any-of-four
     * check is what actually stops a clear when nothing is selected.
     */
    private TitleBarView.OnTitleBarConfirmListener confirmListener = new TitleBarView.OnTitleBarConfirmListener() {
        @Override
        public void onConfirmClick() {
            if (settings.isClearInput() || settings.isClearCache() || settings.isClearHistory()
                    || settings.isClearCookies()) {
                CustomDialog.Builder builder = new CustomDialog.Builder(ClearDataActivity.this);
                builder.setTitle(getString(R.string.clear_prompt));
                builder.setGravity(Gravity.CENTER);
                builder.setCanceledOnTouchOutside(false);
                builder.setConfirmButton(R.string.base_ok, new CustomDialog.OnDialogConfirmClickListener() {
                    @Override
                    public void confirm(CustomDialog dialog) {
                        dialog.dismiss();
                        // A temporary web view gives access to the stores being cleared
                        final MixedWebView webView = new MixedWebView(ClearDataActivity.this);
                        // The cleaners run one after another on this thread, in the order input,
                        // cache, cookies, history, each skipped when its flag is off. Choosing
                        // cookies also wipes web storage, which has no row of its own.
                        if (settings.isClearInput()) {
                            WebViewCleaner.clearInputData();
                        }
                        if (settings.isClearCache()) {
                            WebViewCleaner.clearCacheData(webView);
                        }
                        if (settings.isClearCookies()) {
                            WebViewCleaner.clearCookies(webView);
                            WebViewCleaner.clearWebStorage(webView);
                        }
                        if (settings.isClearHistory()) {
                            WebViewCleaner.clearHistory(webView);
                        }
                        // The temporary view is destroyed only after every selected cleaner has
                        // returned.
                        webView.destroy();
                        // The success toast appears 2000 ms after confirmation rather than at
                        // once. The application context lets it show even if the activity has
                        // closed by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(getApplicationContext(), R.string.clear_success);
                            }
                        }, 2000);
                    }
                });
                builder.setCancleButton(R.string.base_cancel, new CustomDialog.OnDialogCancleClickListener() {
                    @Override
                    public void cancle(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                ToastUtils.showToast(getApplicationContext(), R.string.clear_no_selection);
            }
        }
    };

    @Override
    public final int getLayoutId() {
        return R.layout.activity_clear_data;
    }

    private TitleBarView.OnTitleBarBackListener backListener = new TitleBarView.OnTitleBarBackListener() {
        @Override
        public void onBackClick() {
            ClearDataActivity.this.onBackPressed();
        }
    };

    @Override
    public final void initView() {
        setupSettings();
        tbv_cleardata.setTitleBarBackListener(backListener);
        tbv_cleardata.setTitleBarConfirmListener(confirmListener);
    }

    /**
     * Sets each row from its stored flag, then attaches a click listener that stores the new value
     * under its key and recolours the confirm text. Calling this from onResume as well keeps the
     * rows matching flags changed elsewhere.
     */
    private void setupSettings() {
        mClearInput.setCheckedState(settings.isClearInput());
        mClearInput.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean value) {
                settings.putBooleanSetting("clearInput", value);
                updateConfirmColor();
            }
        });
        mClearCache.setCheckedState(settings.isClearCache());
        mClearCache.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean value) {
                settings.putBooleanSetting("clearCache", value);
                updateConfirmColor();
            }
        });
        mClearHistory.setCheckedState(settings.isClearHistory());
        mClearHistory.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean value) {
                settings.putBooleanSetting("clearHistory", value);
                updateConfirmColor();
            }
        });
        mClearCookies.setCheckedState(settings.isClearCookies());
        mClearCookies.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean value) {
                settings.putBooleanSetting("clearCookies", value);
                updateConfirmColor();
            }
        });
        // Called once after the rows are set, so the colour is right before any click.
        updateConfirmColor();
    }

    /**
     * Applies the same any-of-four test as confirm. For example, with only cookies ticked the text
     * uses the active colour; unticking cookies makes it grey.
     */
    private void updateConfirmColor() {
        if (settings.isClearInput() || settings.isClearCache() || settings.isClearHistory()
                || settings.isClearCookies()) {
            tbv_cleardata.setConfirmTextColor(getResources().getColor(R.color.favorite_history_tab_strip));
        } else {
            tbv_cleardata.setConfirmTextColor(getResources().getColor(R.color.menu_text_disable_color));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onEvent(EventInfo event) {
        super.onEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupSettings();
    }
}
