/*
 * Settings screen for general browser options. Each row shows the current value read from the
 * AppSettings instance. On a tap, a row either writes a boolean straight back or opens a
 * CustomDialog list whose click listener stores the choice and refreshes the row's right-hand
 * text. applySettings does all of this wiring and runs from initView, again on every onResume, and
 * after a reset, so the rows follow the stored values. Language changes and full resets go through
 * a confirm dialog, and a language change posts event 3006, which onEvent answers by finishing the
 * activity. The list dialogs keep their item lists in fields and re-mark the selected entry before
 * each showing.
 */
package com.melrara.browser.activity.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.PrefUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.constant.Constants;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.view.TitleBarView;
import com.melrara.browser.view.dialog.CustomDialog;
import com.melrara.browser.view.dialog.DialogListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericSettingActivity extends BaseActivity {
    /**
     * Settings store that every row reads its value from and writes changes into.
     */
    private final AppSettings mSettings = AppSettings.getInstance();
    /**
     * Filled by GenericSettingActivity$$ViewBinder from these layout ids and set back to null on
     * unbind, so they only hold views while the activity is bound.
     */
    @Bind(R.id.tbv_setting) TitleBarView tbv_setting;
    @Bind(R.id.reset) TextView mResetBtn;
    @Bind(R.id.restoretabs) LSettingItemSwitch mRestoreTabs;
    @Bind(R.id.gesture_backorforward) LSettingItemSwitch mBackBySwipe;
    @Bind(R.id.gesture_scrollbyvolume) LSettingItemSwitch mScrollByVolume;
    @Bind(R.id.search_suggestion) LSettingItemSwitch mSearchSuggest;
    @Bind(R.id.fontsize) LSettingItemList mTextSize;
    @Bind(R.id.language) LSettingItemList mLanguage;
    @Bind(R.id.openmode) LSettingItemList mOpenMode;
    @Bind(R.id.search_engine) LSettingItemList mSearchEngine;
    @Bind(R.id.gesture_swiperefresh) LSettingItemSwitch mSwipeRefresh;
    @Bind(R.id.imagemode) LSettingItemSwitch mImgMode;
    @Bind(R.id.tab_style) LSettingItemList tab_style;
    @Bind(R.id.container_gesture_setting) LinearLayout mGestureContainer;

    @Override
    public int getLayoutId() {
        // This layout must contain every id bound above, because each one is looked up as
        // required.
        return R.layout.activity_setting_common;
    }

    @Override
    public void initView() {
        // The title bar's back arrow goes through onBackPressed so it acts the same as the system
        // back key.
        tbv_setting.setTitleBarBackListener(new TitleBarView.OnTitleBarBackListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });

        // Reset clicks reach onClick through the binder's listener, which checks the view id
        // before showing the prompt.
        mResetBtn.setClickable(true);

        // 应用设置项
        applySettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs again on every return to this screen, so values changed while it was hidden show up
        // and every row's handler is set again.
        applySettings();
    }

    @Override
    public void onEvent(EventInfo evt) {
        // 3006 is the id that showLanguageChangeDialog posts after storing a new language, so this
        // screen closes itself once the language changes. The event is still passed on to the base
        // class afterwards.
        if(evt.getId() == 3006) {
            finish();
        }
        super.onEvent(evt);
    }

    /**
     * Listener for the seek bar in the text size dialog. While the thumb moves, it resizes the
     * sample text, stores the new step and relabels the text size row, all without waiting for the
     * dialog to close.
     */
    private class TextSizeChangeListener implements SeekBar.OnSeekBarChangeListener {
        private final TextView sampleView;
        private final SeekBar seekBar;

        public TextSizeChangeListener(TextView sampleView, SeekBar seekBar) {
            this.sampleView = sampleView;
            this.seekBar = seekBar;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            float size;
            // Steps 0 to 4 map to sizes 10, 14, 18, 22 and 26, which are 4 apart, so progress 3
            // gives 22. Any other value falls back to 18, the same as step 2. The table must stay
            // equal to the one in showTextSizeDialog, or the sample would jump when the thumb
            // first moves.
            switch (progress) {
                case 0:
                    size = 10.0F;
                    break;
                case 1:
                    size = 14.0F;
                    break;
                case 2:
                    size = 18.0F;
                    break;
                case 3:
                    size = 22.0F;
                    break;
                case 4:
                    size = 26.0F;
                    break;
                default:
                    size = 18.0F;
            }
            sampleView.setTextSize(size);
            // The step index is stored, not the size. Storing happens on each move, before the row
            // label is recomputed from the settings on the next line.
            AppSettings.getInstance().putIntSetting("textsize", this.seekBar.getProgress());
            mTextSize.setRightText(getFontSizeName());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Opens a dialog with a five-step seek bar (max 4), preset to the stored step, plus a sample
     * line sized to match. The listener is attached only after setProgress, so presetting the bar
     * neither stores a value nor relabels the row.
     */
    private void showTextSizeDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_seek_bar, null);
        SeekBar seekBar = (SeekBar) layout.findViewById(R.id.text_size_seekbar);
        TextView sampleView = (TextView) layout.findViewById(R.id.font_sample);

        seekBar.setMax(4);
        int progress = mSettings.getTextSize();
        seekBar.setProgress(progress);
        float size;
        switch (progress) {
            case 0:
                size = 10.0F;
                break;
            case 1:
                size = 14.0F;
                break;
            case 2:
                size = 18.0F;
                break;
            case 3:
                size = 22.0F;
                break;
            case 4:
                size = 26.0F;
                break;
            default:
                size = 18.0F;
        }
        sampleView.setTextSize(size);
        seekBar.setOnSeekBarChangeListener(new TextSizeChangeListener(sampleView, seekBar));
        builder.setView(layout);
        builder.create().show();
    }

    /**
     * Maps the stored step 0 to 4 to the small, medium, normal, large and xlarge names. Any other
     * value keeps the normal name set on the first line.
     */
    private String getFontSizeName() {
        String sizeName = getString(R.string.fontsize_normal);
        int progress = mSettings.getTextSize();
        switch (progress) {
            case 0:
                sizeName = getString(R.string.fontsize_small);
                break;
            case 1:
                sizeName = getString(R.string.fontsize_medium);
                break;
            case 2:
                sizeName = getString(R.string.fontsize_normal);
                break;
            case 3:
                sizeName = getString(R.string.fontsize_large);
                break;
            case 4:
                sizeName = getString(R.string.fontsize_xlarge);
                break;
        }

        return sizeName;
    }

    /**
     * The item list is built on the first showing and reused after that. languageDialog holds the
     * open list so that showLanguageChangeDialog can close it.
     */
    List<DialogListItem> languageItems = null;
    CustomDialog languageDialog = null;
    private CustomDialog.OnDialogItemClickListener languageClickListener = new CustomDialog.OnDialogItemClickListener() {
        @Override
        public void OnDialogItemClick(DialogListItem item) {
            // Tapping the language already stored does nothing and leaves the list open. Any other
            // choice goes to the restart confirm dialog, and nothing is stored until that dialog
            // is confirmed.
            int langSelect = mSettings.getLanguage();
            if (item.id == langSelect) {
                return;
            }

            showLanguageChangeDialog(item.id);
        }
    };
    /**
     * Language codes in dialog order, filled once by showLanguageDialog and indexed in step with
     * languageItems.
     */
    private ArrayList<Integer> languageCodes = new ArrayList<>();

    /**
     * Passing -1 means the stored language. Codes 0 to 4 map to the system, English, cn_zh, cn_tw
     * and Indonesian names, and any other code gets the English name. The parameter is reused to
     * hold the chosen string resource id before getString.
     */
    private String getLanguageName(int lang) {
        if (lang == -1) {
            lang = mSettings.getLanguage();
        }

        switch (lang) {
            case 0x0:
                lang = R.string.language_system;
                break;
            case 0x1:
                lang = R.string.language_english;
                break;
            case 0x2:
                lang = R.string.language_cn_zh;
                break;
            case 0x3:
                lang = R.string.language_cn_tw;
                break;
            case 0x4:
                lang = R.string.language_indonesia;
                break;
            default:
                lang = R.string.language_english;
        }

        return getString(lang);
    }

    /**
     * Passing -1 means the stored mode. Mode 0 gives the followpage name, while 1 and any other
     * value give the replacepage name.
     */
    private String getOpenModeName(int mode) {
        if (mode == -1) {
            mode = mSettings.getOpenMode();
        }

        String modeName = getString(R.string.openmode_replacepage);
        switch (mode) {
            case 0x0:
                modeName = getString(R.string.openmode_followpage);
                break;
            case 0x1:
                modeName = getString(R.string.openmode_replacepage);
                break;
        }

        return modeName;
    }

    /**
     * Passing -1 means the stored engine's ordinal. The number is compared against each known
     * engine's ordinal to pick that engine's name, and is then reused to hold the resource id.
     */
    private String getSearchEngineName(int engine) {
        if (engine == -1) {
            engine = mSettings.getSearchEngine().ordinal();
        }

        if (engine == Constants.SearchEngine.SEARCH_GOOGLE.ordinal()) {
            engine = R.string.search_engine_google;
        } else if (engine == Constants.SearchEngine.SEARCH_BING.ordinal()) {
            engine = R.string.search_engine_bing;
        } else if (engine == Constants.SearchEngine.SEARCH_YAHOO.ordinal()) {
            engine = R.string.search_engine_yahoo;
        } else if (engine == Constants.SearchEngine.SEARCH_BAIDU.ordinal()) {
            engine = R.string.search_engine_bd;
        } else if (engine == Constants.SearchEngine.SEARCH_SOGOU.ordinal()) {
            engine = R.string.search_engine_sogou;
        } else {
            engine = R.string.language_english;
        }

        return getString(engine);
    }

    /**
     * Reuses the five existing items and assumes the list already holds that many. Labels are
     * re-read from resources, and only the stored language is marked: its selectId is the item's
     * own list index, and every other item gets -1. For example, with language 4 stored, the item
     * at index 1 gets selectId 1.
     */
    private void refreshLanguageItems() {
        int lang = mSettings.getLanguage();

        for (int i = 0; i < 5; ++i) {
            DialogListItem item = languageItems.get(i);
            item.id = languageCodes.get(i);
            item.content = getLanguageName(languageCodes.get(i));
            if (lang == languageCodes.get(i)) {
                item.selectId = i;
            } else {
                item.selectId = -1;
            }
        }
    }

    private void showLanguageDialog() {
        if (languageItems == null) {

            // The dialog order is 0, 4, 1, 2, 3, so list position and language code differ.
            // item.id carries the code that the click listener and showLanguageChangeDialog work
            // with.
            if (languageCodes.size() <= 0) {
                languageCodes.add(0x0);
                languageCodes.add(0x4);
                languageCodes.add(0x1);
                languageCodes.add(0x2);
                languageCodes.add(0x3);
            }

            languageItems = new ArrayList<>();

            int lang = mSettings.getLanguage();
            for (int i = 0; i < 5; ++i) {
                DialogListItem item = new DialogListItem();
                item.id = languageCodes.get(i);
                item.content = getLanguageName(languageCodes.get(i));
                if (lang == languageCodes.get(i)) {
                    item.selectId = i;
                } else {
                    item.selectId = -1;
                }

                languageItems.add(item);
            }
        } else {
            refreshLanguageItems();
        }

        // A new dialog is built for each showing over the same item list. It is kept in
        // languageDialog so that the confirm step can close it.
        CustomDialog.Builder builder = new  CustomDialog.Builder(this);
        builder.setRecyclerData(languageItems, languageClickListener);
        languageDialog = builder.create();
        languageDialog.show();
    }

    /**
     * Two entries whose ids are modes 0 and 1. The list is built once, and later showings only
     * rewrite the labels and the selection. The selected entry's selectId equals its index, and
     * the other entry gets -1.
     */
    private void showOpenModeDialog() {
        List<DialogListItem> items = openModeItems;
        if (items == null) {

            items = new ArrayList<>();

            int mode = mSettings.getOpenMode();
            for (int i = 0; i < 2; ++i) {
                DialogListItem item = new DialogListItem();
                item.id = i;
                item.content = getOpenModeName(i);
                if (mode == i) {
                    item.selectId = i;
                } else {
                    item.selectId = -1;
                }

                items.add(item);
            }

            openModeItems = items;

        } else {
            int sel = mSettings.getOpenMode();

            for (int i = 0; i < 2; ++i) {

                DialogListItem item = items.get(i);
                item.id = i;
                item.content = getOpenModeName(i);

                if (sel == item.id) {
                    item.selectId = i;
                } else {
                    item.selectId = -1;
                }
            }
        }

        CustomDialog.Builder builder = new  CustomDialog.Builder(this);
        // Passes the field, which the first branch sets when it builds the list and the second
        // branch only updates in place.
        builder.setRecyclerData(openModeItems, openModeClickListener);
        openModeDialog = builder.create();
        openModeDialog.show();
    }

    List<DialogListItem> searchEngineItems = null;
    CustomDialog searchEngineDialog = null;
    private CustomDialog.OnDialogItemClickListener searchEngineClickListener = new CustomDialog.OnDialogItemClickListener() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void OnDialogItemClick(DialogListItem item) {
            // Picking the engine already stored leaves the dialog open. Otherwise the item id is
            // used as an index into SearchEngine.values(), so ids must stay equal to the enum
            // ordinals, as both list builders set them.
            Constants.SearchEngine engine = mSettings.getSearchEngine();
            if (item.id == engine.ordinal()) {
                return;
            }

            mSettings.setSearchEngine(Constants.SearchEngine.values()[item.id]);
            mSearchEngine.setRightText(getSearchEngineName(-1));

            // The reference is dropped after closing so that a later tap builds a fresh dialog.
            if (searchEngineDialog != null) {
                searchEngineDialog.dismiss();
                searchEngineDialog = null;
            }
        }
    };

    private void refreshSearchEngineItems() {
        Constants.SearchEngine engine = mSettings.getSearchEngine();

        // Covers ordinals below SEARCH_NONE, so that constant and any after it never appear in the
        // list. The loop assumes the list was built with the same count.
        for (int i = 0; i < Constants.SearchEngine.SEARCH_NONE.ordinal(); ++i) {
            DialogListItem item = searchEngineItems.get(i);
            item.id = i;
            item.content = getSearchEngineName(i);
            if (engine.ordinal() == i) {
                item.selectId = i;
            } else {
                item.selectId = -1;
            }
        }
    }

    /**
     * The list is built once with one entry per engine below SEARCH_NONE, id equal to the ordinal.
     * Later showings refresh labels and the selection mark through refreshSearchEngineItems.
     */
    private void showSearchEngineDialog() {
        if (searchEngineItems == null) {
            searchEngineItems = new ArrayList<>();

            Constants.SearchEngine engine = mSettings.getSearchEngine();
            for (int i = 0; i < Constants.SearchEngine.SEARCH_NONE.ordinal(); ++i) {

                DialogListItem item = new DialogListItem();
                item.id = i;
                item.content = getSearchEngineName(i);
                if (engine.ordinal() == i) {
                    item.selectId = i;
                } else {
                    item.selectId = -1;
                }

                searchEngineItems.add(item);
            }

        } else {
            refreshSearchEngineItems();
        }

        CustomDialog.Builder builder = new  CustomDialog.Builder(this);
        builder.setRecyclerData(searchEngineItems, searchEngineClickListener);
        searchEngineDialog = builder.create();
        searchEngineDialog.show();
    }

    List<DialogListItem> imageModeItems = null;
    CustomDialog imageModeDialog = null;
    private CustomDialog.OnDialogItemClickListener imageModeClickListener = new CustomDialog.OnDialogItemClickListener() {
        @Override
        public void OnDialogItemClick(DialogListItem item) {
            // List position maps to a stored blocking level: position 0 stores 1 and position 1
            // stores 2. Level 0, with images shown, is only stored by switching the row off.
            if (item.id == 0) {
                mSettings.setBlockImages(1);
            } else if (item.id == 1) {
                mSettings.setBlockImages(2);
            } else {
                mSettings.setBlockImages(0);
            }

            if (imageModeDialog != null) {
                imageModeDialog.dismiss();
                imageModeDialog = null;
            }
        }
    };
    /**
     * Offers only blocking levels 1 and 2, labelled imagemode_wifi and imagemode_disable. The item
     * at index i-1 stands for level i and is marked when that level is stored, so with level 0
     * stored no row is marked.
     */
    private void showImageModeDialog() {
        int images = mSettings.getBlockImages();

        List<DialogListItem> items = imageModeItems;
        if (items == null) {
            items = new ArrayList<>();

            for (int i = 1; i < 3; ++i) {
                int lang = i;
                DialogListItem item = new DialogListItem();
                item.id = i - 1;

                if (lang == -1) {
                    lang = mSettings.getBlockImages();
                }

                String content = "";
                switch (lang) {
                    case 0x0:
                        content = getString(R.string.imagemode_enable);
                        break;
                    case 0x1:
                        content = getString(R.string.imagemode_wifi);
                        break;
                    case 0x2:
                        content = getString(R.string.imagemode_disable);
                        break;
                }
                item.content = content;
                if (images == i) {
                    item.selectId = i - 1;
                } else {
                    item.selectId = -1;
                }
                items.add(item);
            }

            imageModeItems = items;

        } else {

            // Labels are kept as built, and only the selection mark follows the stored level.
            for (int i = 1; i < 3; ++i) {
                DialogListItem item = items.get(i - 1);
                if (images == i) {
                    item.selectId = i - 1;
                } else {
                    item.selectId = -1;
                }
            }
        }

        CustomDialog.Builder builder = new  CustomDialog.Builder(this);
        builder.setRecyclerData(imageModeItems, imageModeClickListener);
        // Brings the switch back in line with the stored level when the dialog closes. If the user
        // switched the row on but closed the dialog without picking an entry, the level is still 0
        // and the switch goes back off.
        builder.setOnDialogDismissListener(new CustomDialog.OnDialogDismissListener() {
            @Override
            public void onDismiss(CustomDialog dialog) {
                if (mSettings.getBlockImages() == 0) {
                    mImgMode.setCheckedState(false);
                } else {
                    mImgMode.setCheckedState(true);
                }
            }
        });
        imageModeDialog = builder.create();
        imageModeDialog.show();

    }

    /**
     * A tap on the current mode leaves the dialog open. Otherwise the mode is stored under
     * openmode, the row is relabelled from the stored value, and the dialog is closed.
     */
    private CustomDialog.OnDialogItemClickListener openModeClickListener = new CustomDialog.OnDialogItemClickListener() {
        @Override
        public void OnDialogItemClick(DialogListItem item) {
            int openMode = mSettings.getOpenMode();
            if (item.id == openMode) {
                return;
            }

            mSettings.putIntSetting("openmode", item.id);
            mOpenMode.setRightText(getOpenModeName(-1));

            if (openModeDialog != null) {
                openModeDialog.dismiss();
                openModeDialog = null;
            }
        }
    };
    List<DialogListItem> openModeItems = null;
    CustomDialog openModeDialog = null;

    /**
     * 显示重新进入浏览器确认对话框
     */
    private void showLanguageChangeDialog(final int langId) {
        // Closes the language list first so that only the confirm dialog shows. The list's field
        // stays set on this path and is only cleared on cancel.
        if (languageDialog != null) {
            languageDialog.dismiss();
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.language_change));
        builder.setGravity(Gravity.CENTER);
        builder.setCanceledOnTouchOutside(false);
        builder.setConfirmButton(R.string.restartapp, new CustomDialog.OnDialogConfirmClickListener() {
            @Override
            public void confirm(CustomDialog dialog) {
                dialog.dismiss();

                // The code is stored, and event 3006 posted, only when it lies between 0 and 5 and
                // differs from the stored one. onEvent then finishes this screen.
                if (langId <= 5 && langId >= 0) {
                    if (mSettings.getLanguage() != langId) {
                        mSettings.putIntSetting("language", langId);
                        EventBusUtils.postEvent(3006, null, null);
                    }
                }
            }
        });
        builder.setCancleButton(R.string.base_cancel, new CustomDialog.OnDialogCancleClickListener() {
            @Override
            public void cancle(CustomDialog dialog) {
                // Cancel closes the list, if still referenced, and this dialog, and leaves the
                // stored language unchanged.
                if (languageDialog != null) {
                    languageDialog.dismiss();
                    languageDialog = null;
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Runs on init, on every resume and after a reset. Each call sets every row's state from the
     * store and sets its handler again.
     */
    void applySettings() {
        /* Initialise Privacy Settings */
        mRestoreTabs.setCheckedState(mSettings.isRestoreClosed());
        mRestoreTabs.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checked) {
                // Reports the analytics event first, then stores the new state.
                EventReporter.trackEvent("lsbr_normal_badclose");
                mSettings.putBooleanSetting("restoreclosed", checked);
            }
        });
        mSearchSuggest.setCheckedState(mSettings.isSearchSuggestions());
        mSearchSuggest.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checked) {
                mSettings.putBooleanSetting("searchSuggestions", checked);
            }
        });
        // The gesture rows get values and handlers only when showGesture is true. Otherwise the
        // whole group is hidden and its switches keep whatever state they had.
        if (showGesture) {
            mGestureContainer.setVisibility(View.VISIBLE);
            /* Initialise Gesture Settings */
            mBackBySwipe.setCheckedState(mSettings.isBackBySwipe());
            mBackBySwipe.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
                @Override
                public void onItemClick(boolean checked) {
                    // The reported state is the inverse of the switch: 0 when switched on and 1
                    // when switched off.
                    int traceState = 1;
                    if (checked) traceState = 0;
                    Map<String, String> kv = new HashMap<String, String>();
                    kv.put("state", String.valueOf(traceState));
                    EventReporter.trackEventWithParams("lsbr_normal_slide", kv);
                    mSettings.putBooleanSetting("backbyswipe", checked);
                }
            });
            mScrollByVolume.setCheckedState(mSettings.isScrollByVolume());
            mScrollByVolume.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
                @Override
                public void onItemClick(boolean checked) {
                    mSettings.putBooleanSetting("scrollbyvolume", checked);
                }
            });
            mSwipeRefresh.setCheckedState(mSettings.isSwipeRefresh());
            mSwipeRefresh.setSummaryText(getString(R.string.swiperefresh_summary));
            mSwipeRefresh.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
                @Override
                public void onItemClick(boolean checked) {
                    mSettings.putBooleanSetting("swiperefresh", checked);
                }
            });
        } else {
            mGestureContainer.setVisibility(View.GONE);
        }

        /* Initialise General Settings*/
        mTextSize.setRightText(getFontSizeName());
        mTextSize.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checked) {
                EventReporter.trackEvent("lsbr_normal_text");
                showTextSizeDialog();
            }
        });

        mLanguage.setRightText(getLanguageName(-1));
        mLanguage.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checked) {
                EventReporter.trackEvent("lsbr_normal_language");
                showLanguageDialog();
            }
        });

        mOpenMode.setRightText(getOpenModeName(-1));
        mOpenMode.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checked) {
                showOpenModeDialog();
            }
        });

        mSearchEngine.setRightText(getSearchEngineName(-1));
        mSearchEngine.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checked) {
                showSearchEngineDialog();
            }
        });

        // The switch is on for any blocking level other than 0.
        mImgMode.setCheckedState(mSettings.getBlockImages() == 0 ? false : true);
        mImgMode.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checked) {
                // Switching on only opens the level choice, and nothing is stored until an entry
                // is picked. Switching off stores level 0 straight away.
                if (checked) {
                    showImageModeDialog();
                } else {
                    mSettings.setBlockImages(0);
                }
            }
        });

        // A stored style of 0 shows the card name, and any other value shows the list name.
        tab_style.setRightText(ColorUtils.getContext().getString(AppSettings.getInstance().getTabShowStyle() == 0 ? R.string.tab_card_style : R.string.tab_list_style));
        tab_style.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checked) {
                final int style = AppSettings.getInstance().getTabShowStyle();
                // A fresh two-entry list is built on each tap, and both entries receive the
                // current style as their third constructor value.
                CustomDialog.Builder builder = new CustomDialog.Builder(GenericSettingActivity.this).setRecyclerData(new ArrayList<DialogListItem>() {
                    {
                        add(new DialogListItem(0, ColorUtils.getContext().getString(R.string.tab_card_style), style));
                        add(new DialogListItem(1, ColorUtils.getContext().getString(R.string.tab_list_style), style));
                    }
                }, new CustomDialog.OnDialogItemClickListener() {
                    @Override
                    public void OnDialogItemClick(DialogListItem item) {
                        // Stores the tapped entry's id (0 for card, 1 for list) and relabels the
                        // row from the stored value. This listener does not close the dialog.
                        AppSettings.getInstance().putIntSetting("key_tab_show_style", item.id);
                        tab_style.setRightText(ColorUtils.getContext().getString(AppSettings.getInstance().getTabShowStyle() == 0 ? R.string.tab_card_style : R.string.tab_list_style));
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Read by applySettings to decide whether the gesture group is shown; false keeps it hidden.
     */
    private boolean showGesture = false;

    @OnClick(R.id.reset)
    public void onClick(View view) {
        // Any earlier reset prompt is closed and dropped so only one shows. On confirm, a stored
        // language other than 0 takes the path through showResetLanguageDialog, which restarts the
        // app after clearing. Otherwise the settings are cleared in place and the rows are
        // refreshed.
        if(view.getId() == R.id.reset) {

            if (resetDialog != null) {
                resetDialog.dismiss();
                resetDialog = null;
            }

            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(getString(R.string.reset_prompt));
            builder.setGravity(Gravity.CENTER);
            builder.setCanceledOnTouchOutside(false);
            builder.setConfirmButton(R.string.base_ok, new CustomDialog.OnDialogConfirmClickListener() {
                @Override
                public void confirm(CustomDialog dialog) {
                    dialog.dismiss();

                    if (hasCustomLanguage()) {
                        showResetLanguageDialog();
                    } else {
                        resetSettings();
                    }
                }
            });
            builder.setCancleButton(R.string.base_cancel, new CustomDialog.OnDialogCancleClickListener() {
                @Override
                public void cancle(CustomDialog dialog) {
                    dialog.dismiss();
                }
            });

            resetDialog = builder.create();
            resetDialog.show();
        }
    }

    CustomDialog resetDialog = null;

    /**
     * 0 is the system-language entry in getLanguageName, so any other stored value counts as
     * custom.
     */
    private boolean hasCustomLanguage() {
        return mSettings.getLanguage() != 0;
    }

    /**
     * Wipes every key in the settings preferences and in download_prefs with commit, which writes
     * synchronously. It then calls markRecommendEdited on the emptied store and reruns
     * applySettings so the rows show whatever the store now returns.
     */
    private void resetSettings() {
        AppSettings settings = mSettings;
        settings.prefs
                .edit()
                .clear()
                .commit();

        SharedPreferences preferences = BrowserApp.getAppContext().getSharedPreferences("download_prefs", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();

        settings.markRecommendEdited();
        applySettings();
    }

    private void showResetLanguageDialog() {
        if (resetDialog != null) {
            resetDialog.dismiss();
            resetDialog = null;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.language_change));
        builder.setGravity(Gravity.CENTER);
        builder.setCanceledOnTouchOutside(false);
        builder.setConfirmButton(R.string.restartapp, new CustomDialog.OnDialogConfirmClickListener() {
            @Override
            public void confirm(CustomDialog dialog) {
                // Settings are cleared before the process is killed. Because commit returns only
                // after writing, the cleared state is what the next start reads.
                resetSettings();
                CommonUtils.killAppProcess();
                finish();
            }
        });
        builder.setCancleButton(R.string.base_cancel, new CustomDialog.OnDialogCancleClickListener() {
            @Override
            public void cancle(CustomDialog dialog) {
                // resetDialog refers to this dialog at this point, so dismissing it closes the
                // prompt and nothing is reset.
                if (resetDialog != null) {
                    resetDialog.dismiss();
                    resetDialog = null;
                }
            }
        });

        resetDialog = builder.create();
        resetDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
