package com.melrara.browser.activity.settings;

/**
 * Shared parts of the settings rows (LSettingItemList, LSettingItemSwitch, LSettingItemCheckbox).
 */
public final class LSettingItem {

    private LSettingItem() {
    }

    /**
     * Told when a settings row is tapped; isChecked is the toggle's new state (false for list rows
     * without one).
     */
    public interface OnItemClickListener {
        void onItemClick(boolean isChecked);
    }
}
