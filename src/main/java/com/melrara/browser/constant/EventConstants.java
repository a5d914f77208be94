/*
 * Defines the integer event codes posted through EventBusUtils, grouped by numeric base: page
 * events from 1000, function events from 2000, global events from 3000 and main events from 4000.
 * Each code is its group base plus a small offset, so the thousands digit of a code identifies its
 * group, and AppSettings posts several of the function codes when a stored setting changes.
 */
package com.melrara.browser.constant;

public class EventConstants {
    ///////////////////webview page event/////////
    public static final int EVT_PAGE_START = 1000;

    /**
     * Page codes run sequentially from 1001 (this one) to 1012, so a new page event takes the next
     * free offset to avoid reusing a value.
     */
    public static final int EVT_PAGE_LOAD_URL = EVT_PAGE_START + 1;
    public static final int EVT_PAGE_RELOAD = EVT_PAGE_START + 2;
    public static final int EVT_PAGE_STOP = EVT_PAGE_START + 3;

    //title
    public static final int EVT_PAGE_RECEIVED_TITLE = EVT_PAGE_START + 4;
    public static final int EVT_PAGE_RECEIVED_FAVICON = EVT_PAGE_START + 5;
    public static final int EVT_PAGE_OVERRIDE_URL = EVT_PAGE_START + 6;
    public static final int EVT_PAGE_PROGRESS_CHANGED = EVT_PAGE_START + 7;
    public static final int EVT_PAGE_FINISHED = EVT_PAGE_START + 8;
    public static final int EVT_PAGE_LOAD_RESOURCE = EVT_PAGE_START + 9;
    public static final int EVT_PAGE_ERROR = EVT_PAGE_START + 10;
    public static final int EVT_PAGE_UPDATE_HISTORY = EVT_PAGE_START + 11;
    public static final int EVT_PAGE_REQUIRE_VPN = EVT_PAGE_START + 12;
    ////////////////////////main event///////////
    public static final int EVT_MAIN_START = 4000;
    /**
     * 4001, the only code in the main group.
     */
    public static final int EVT_MAIN_HOME_INIT = EVT_MAIN_START + 1;
    // 全局事件 3000~3999
    public static final int EVT_GLOBAL_START = 3000;
    /**
     * 3001; global codes stop at 3006, leaving the rest of the 3000~3999 block free.
     */
    public static final int EVT_GLOBAL_HIDE_OTHERS = EVT_GLOBAL_START + 1;
    public static final int EVT_GLOBAL_HIDE_TARGET = EVT_GLOBAL_START + 2;
    public static final int EVT_GLOBAL_EXIT = EVT_GLOBAL_START + 3;
    public static final int EVT_GLOBAL_SWITCH_PRIVACY = EVT_GLOBAL_START + 4;
    public static final int EVT_GLOBAL_EXIT_PRIVACY = EVT_GLOBAL_START + 5;
    public static final int EVT_GLOBAL_CHANGE_LANGUAGE = EVT_GLOBAL_START + 6;
    //功能型事件
    public static final int EVT_FUNCTION_START = 2000;
    /**
     * 2001; function codes continue to 2035, below the global base 3000, so the two groups cannot
     * overlap until an offset reaches 1000.
     */
    public static final int EVT_FUNCTION_GO_BACK = EVT_FUNCTION_START + 1;
    public static final int EVT_FUNCTION_GO_FORWARD = EVT_FUNCTION_START + 2;
    public static final int EVT_FUNCTION_GO_HOME = EVT_FUNCTION_START + 3;
    public static final int EVT_FUNCTION_GO_TAB = EVT_FUNCTION_START + 4;
    public static final int EVT_FUNCTION_TAB_SWITCH = EVT_FUNCTION_START + 5;
    public static final int EVT_FUNCTION_ADD_TAB = EVT_FUNCTION_START + 6;
    public static final int EVT_FUNCTION_ADD_BACKGROUND_TAB = EVT_FUNCTION_START + 7;
    /**
     * 2008, posted by AppSettings.setBlockImages when the stored image-blocking value changes.
     */
    public static final int EVT_FUNCTION_IMAGELOAD_CHANGE = EVT_FUNCTION_START + 8;
    public static final int EVT_FUNCTION_FONT_SIZE = EVT_FUNCTION_START + 9;
    public static final int EVT_FUNCTION_TAB_CAPTURE = EVT_FUNCTION_START + 10;
    /**
     * 2011, posted by AppSettings.setIncognito when the incognito flag changes.
     */
    public static final int EVT_FUNCTION_INCOGNITO = EVT_FUNCTION_START + 11;
    //页面三点菜单事件
    public static final int EVT_FUNCTION_SAVE_IMAGE = EVT_FUNCTION_START + 12;
    public static final int EVT_FUNCTION_SAVE_PAGE = EVT_FUNCTION_START + 13;
    public static final int EVT_FUNCTION_SNIFF_VIDEO = EVT_FUNCTION_START + 14;
    public static final int EVT_FUNCTION_FULLSCREEN = EVT_FUNCTION_START + 15;
    /**
     * 2016, posted by AppSettings.setAdBlockCount whenever the stored count changes.
     */
    public static final int EVT_FUNCTION_UPDATEADBLOCKINFO = EVT_FUNCTION_START + 16;
    public static final int EVT_FUNCTION_SPEEDDIAL_CHANGED = EVT_FUNCTION_START + 17;
    /**
     * 修改了下载名字，触发事件更新。
     */
    public static final int EVT_FUNCTION_DOWNLOAD_MODIFY_NAME = EVT_FUNCTION_START + 18;
    /**
     * 2019, posted by AppSettings.setDevMode on a real change of the devmode flag.
     */
    public static final int EVT_FUNCTION_DEVMODE_CHANGE = EVT_FUNCTION_START + 19;
    //开发者模式事件
    public static final int EVT_FUNCTION_SHOW_DEBUG_MENU = EVT_FUNCTION_START + 20;
    public static final int EVT_FUNCTION_HIDE_DEBUG_MENU = EVT_FUNCTION_START + 21;
    /**
     * 2022, posted by AppSettings.setInspect when the inspect flag changes.
     */
    public static final int EVT_FUNCTION_REMOTING_DEBUG_CHANGE = EVT_FUNCTION_START + 22;
    /**
     * 2023, posted by AppSettings.setLeakCanary.
     */
    public static final int EVT_FUNCTION_LEAK_CHECK_CHANGE = EVT_FUNCTION_START + 23;
    /**
     * 2024, posted by AppSettings.setLoadTime.
     */
    public static final int EVT_FUNCTION_LOADTIME_SWITCH_CHANGE = EVT_FUNCTION_START + 24;
    public static final int EVT_FUNCTION_ADV_POP = EVT_FUNCTION_START + 25;
    // VPN相关动作
    public static final int EVT_FUNCTION_VPN_AUTH = EVT_FUNCTION_START + 26;
    /**
     * VPN codes form one contiguous run from 2026 (auth) to 2034, with this error code at 2027.
     */
    public static final int EVT_FUNCTION_VPN_AUTH_ERROR = EVT_FUNCTION_START + 27;
    public static final int EVT_FUNCTION_VPN_CONNECTING = EVT_FUNCTION_START + 28;
    public static final int EVT_FUNCTION_VPN_CONNECTED = EVT_FUNCTION_START + 29;
    public static final int EVT_FUNCTION_VPN_CONNECT_ERROR = EVT_FUNCTION_START + 30;
    public static final int EVT_FUNCTION_VPN_DISCONNECT = EVT_FUNCTION_START + 31;
    public static final int EVT_FUNCTION_VPN_SPEED = EVT_FUNCTION_START + 32;
    public static final int EVT_FUNCTION_VPN_AUTO_CONNECTED = EVT_FUNCTION_START + 33;
    public static final int EVT_FUNCTION_VPN_AUTO_TIPS = EVT_FUNCTION_START + 34;
    //是否隐藏新手引导layout
    public static final int EVT_FUNCTION_HIDE_NEW_GUIDE = EVT_FUNCTION_START + 35;
}
