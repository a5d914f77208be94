package com.melrara.browser.update.bean;

/**
 * An available update, as handed to the About screen's update callback.
 */
public class UpdateInfo {
    public String packageName;
}
