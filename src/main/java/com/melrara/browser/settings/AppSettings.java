/*
 * Wraps app preferences behind static and instance accessors. Instance getters and setters read
 * and write a private SharedPreferences file named "settings" through one lazily created
 * singleton. init or getInstance(Context) must run before getInstance() returns non-null. Download
 * options go through DownloadPrefs or a "download_prefs" file, and privacy-space values through
 * PrefUtils. Several setters compare against the stored value first and post an EventConstants
 * code via EventBusUtils only when the value actually changes, so listeners see one event per real
 * change.
 */
package com.melrara.browser.settings;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.melrara.api.utils.PrefUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.ChangeLanguageHelper;
import com.melrara.browser.GlobalConfig;
import com.melrara.browser.constant.Constants;
import com.melrara.browser.constant.EventConstants;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.framework.download.DownloadPrefs;
import com.melrara.framework.util.GlobalConfigReader;

import java.io.File;
import java.util.Locale;

/**
 * Application 应用偏好设置
 */
public final class AppSettings {

    /**
     * Created by the first init or getInstance(Context) call; the context passed to any later call
     * is ignored, and getInstance() returns null before then.
     */
    private static AppSettings instance;
    /**
     * Backs every instance getter and setter in this class; the static members use PrefUtils or
     * DownloadPrefs instead.
     */
    public final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * 设置隐私空间问题
     * @param question 提示问题
     */
    public static void setPrivacyQuestion(String question) {
        PrefUtils.putString("key_privacy_question", question);
    }

    /**
     * 获取隐私空间问题
     */
    public static String getPrivacyQuestion() {
        return PrefUtils.getString("key_privacy_question");
    }

    /**
     * 是否启动自动下载
     */
    public static void setAutoDownloadOnStart(boolean autoDownload) {
        // The key literal must match the one isAutoDownloadOnStart reads, or the setting will not
        // round-trip.
        DownloadPrefs.putBoolean(BrowserApp.getAppContext(),
                "AUTO_DOWNLOAD_WHEN_APPLICATION_START", autoDownload);
    }

    /**
     * 下载完成是否自动安装
     */
    public static void setAutoInstallOnComplete(boolean autoInstall) {
        DownloadPrefs.putBoolean(BrowserApp.getAppContext(),
                "AUTO_INSTALL_WHEN_DOWNLOAD_COMPLETED", autoInstall);
    }

    /**
     * 设置默认保存路径
     * @param savePath 路径
     */
    public static void setDownloadPath(String savePath) {
        final Context context = BrowserApp.getAppContext();
        boolean rwAvailable = false;
        // Accepts only non-empty absolute paths without a "../" segment: "/sdcard/Download"
        // passes, while "Download" or "/sdcard/../x" leave rwAvailable false and nothing is saved.
        if (!TextUtils.isEmpty(savePath) && !savePath.contains("../") && savePath.startsWith(File.separator)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 both runtime storage permissions must be granted; if either is
                // missing, the method returns without saving and without reporting failure.
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    File savePathFile = new File(savePath);
                    boolean available;
                    // An existing path counts only if it is a directory; a missing one is usable
                    // only if mkdirs creates it, parents included, so a regular file at savePath
                    // is rejected.
                    if (savePathFile.exists()) {
                        available = savePathFile.isDirectory();
                    } else {
                        available = savePathFile.mkdirs();
                    }

                    rwAvailable = available;
                }
            } else {
                // Below API 23 storage permissions come with installation, so only the same
                // directory check runs.
                File savePathFile = new File(savePath);
                boolean available;
                if (savePathFile.exists()) {
                    available = savePathFile.isDirectory();
                } else {
                    available = savePathFile.mkdirs();
                }

                rwAvailable = available;
            }
        }

        if (rwAvailable) {
            // Mode 0 equals Context.MODE_PRIVATE.
            SharedPreferences sp = context.getSharedPreferences("download_prefs", 0);
            // Privacy mode keeps its own default path, so the same call writes a different key
            // depending on GlobalConfigReader.isPrivacyMode() at the moment of the call.
            String key = GlobalConfigReader.isPrivacyMode() ? "DEFAULT_PRIVACY_DOWNLOAD_PATH" : "DEFAULT_DOWNLOAD_PATH";
            sp.edit().putString(key, savePath).apply();
        }
    }

    /**
     * 获取默认下载路径
     */
    public static String getDownloadPath() {
        return DownloadPrefs.getDefaultDownloadPath(BrowserApp.getAppContext());
    }

    /**
     * 是否仅wifi下可下载
     */
    public static void setWifiRequired(boolean wifiRequired) {
        DownloadPrefs.putBoolean(BrowserApp.getAppContext(),
                "WIFI_REQUIRED", wifiRequired);
    }

    /**
     * 仅WiFi可下载
     */
    public static boolean isWifiRequired() {
        // Returns true when the key was never written, unlike the two other download flags, which
        // default to false.
        return DownloadPrefs.getBoolean(BrowserApp.getAppContext(),
                "WIFI_REQUIRED", true);
    }

    /**
     * 启动是否自动下载
     */
    public static boolean isAutoDownloadOnStart() {
        return DownloadPrefs.getBoolean(BrowserApp.getAppContext(),
                "AUTO_DOWNLOAD_WHEN_APPLICATION_START", false);
    }

    /**
     * 下载完成是否自动安装
     */
    public static boolean isAutoInstallOnComplete() {
        return DownloadPrefs.getBoolean(BrowserApp.getAppContext(),
                "AUTO_INSTALL_WHEN_DOWNLOAD_COMPLETED", false);
    }

    /**
     * Returns null until init or getInstance(Context) has run, so callers of this overload depend
     * on that call order.
     */
    public static AppSettings getInstance() {
        return instance;
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }

        return instance;
    }

    public static AppSettings init(Context context) {
        AppSettings current = instance;
        if (current != null) {
            return current;
        }
        return instance = new AppSettings(context);
    }

    /**
     * 获取隐私空间用户ID
     */
    public static String getPrivacyUser(){
        // Backfills the code key from the user key when the code is empty and the user is not:
        // with user "u1" and code "", the code becomes "u1". The user value is returned either
        // way.
        String privacy_user = PrefUtils.getString("key_privacy_user");
        String code = PrefUtils.getString("key_privacy_code");
        if (TextUtils.isEmpty(code) && !TextUtils.isEmpty(privacy_user)){
            PrefUtils.putString("key_privacy_code",privacy_user);
        }
        return privacy_user;
    }
    public static String getPrivacyCode(){
        String code = PrefUtils.getString("key_privacy_code");
        return code;
    }

    /**
     * 设置隐私空间用户ID
     * @param user 用户名
     */
    public static void setPrivacyUser(String user) {
        // The user key is written only while it is empty, but the code key is overwritten on every
        // call: starting empty, setPrivacyUser("a") then setPrivacyUser("b") leaves user "a" and
        // code "b".
        String privacy_user = PrefUtils.getString("key_privacy_user");
        if (TextUtils.isEmpty(privacy_user)) PrefUtils.putString("key_privacy_user",user);
        PrefUtils.putString("key_privacy_code",user);
    }

    /**
     * 是否第一次打开
     */
    public static boolean isFirstOpen(){
        // Relies on the PrefUtils.getBoolean default for a missing key; no method here writes
        // key_first_open.
        return PrefUtils.getBoolean("key_first_open");

    }

    public final void markRecommendEdited() {
        StringBuilder builder = new StringBuilder();
        // The key is specific to the user and channel: for user u and channel c it becomes
        // "key_recommend_edit_u_c", so each pair keeps its own edited flag.
        builder.append("key_recommend_edit_").append(GlobalConfig.currentUser).append("_").append(GlobalConfig.recommendChannel);
        putBooleanSetting(builder.toString(), true);
    }

    public final int getTabShowStyle(){
        return prefs.getInt("key_tab_show_style",0);
    }

    public final boolean isLimitPageAutoVpn(){
        return prefs.getBoolean("key_limit_page_auto_vpn",true);
    }

    public final boolean isStartAppOpenVpn(){
        return prefs.getBoolean("key_start_app_open_vpn",false);
    }

    public final boolean isDevMode(){
        return prefs.getBoolean("devmode",false);
    }

    public final boolean isLoadTime(){
        return prefs.getBoolean("loadtime",false);
    }

    public final boolean isLeakCanary(){
        return prefs.getBoolean("leakCanary",false);
    }

    public final boolean isInspect(){
        BrowserApp.isEnabled();
        return prefs.getBoolean("inspect",false);
    }

    //强制VPN
    public final boolean isForceVpn(){
        return prefs.getBoolean("force_vpn",false);
    }

    public final void setBlockImages(int blockimages) {
        if (getBlockImages() == blockimages) {
            return;
        }
        putIntSetting("blockimages", blockimages);
        // Posted after apply has already updated the in-memory value, so a listener calling
        // getBlockImages sees the new setting.
        EventBusUtils.postEvent(com.melrara.browser.constant.EventConstants.EVT_FUNCTION_IMAGELOAD_CHANGE, null,null);
    }

    public final void setSearchEngine(Constants.SearchEngine engine) {
        // Stored as the enum ordinal, so reordering or inserting SearchEngine constants changes
        // the meaning of saved values; getSearchEngine indexes values() with it.
        putIntSetting("searchengine", engine.ordinal());
    }

    public final void putIntSetting(String key, int value) {
        // apply updates the in-memory value at once and writes to disk asynchronously, so a read
        // right after the put sees the new value.
        prefs.edit().putInt(key, value).apply();
    }

    public final void putBooleanSetting(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public final void setIncognito(boolean incognito) {
        if (isIncognito() == incognito) {
            return;
        }
        putBooleanSetting("incognito", incognito);
        EventBusUtils.postEvent(com.melrara.browser.constant.EventConstants.EVT_FUNCTION_INCOGNITO, null,null);
    }

    public final Constants.SearchEngine getSearchEngine() {
        // When nothing is stored, the default is Google, or Baidu if the app locale is the
        // Locale.SIMPLIFIED_CHINESE constant itself; the == check compares references, so an equal
        // but separate Locale does not match.
        Constants.SearchEngine searchEngine = Constants.SearchEngine.SEARCH_GOOGLE;
        Locale locale = ChangeLanguageHelper.getLocale();
        if (Locale.SIMPLIFIED_CHINESE == locale) {
            searchEngine = Constants.SearchEngine.SEARCH_BAIDU;
        }

        // Ordinals map GOOGLE 0 to NONE 5, so the Baidu default passes 3. A stored value outside
        // 0..5 throws ArrayIndexOutOfBoundsException.
        return Constants.SearchEngine.values()[prefs.getInt("searchengine", searchEngine.ordinal())];
    }

    /**
     * Synchronized on this instance, so two concurrent setAdBlockCount calls cannot interleave
     * their compare and write; other writers of AdBlockCnt are not covered by the lock.
     */
    public final synchronized void setAdBlockCount(int adBlockCnt) {
        if (getAdBlockCount() == adBlockCnt) {
            return;
        }

        putIntSetting("AdBlockCnt", adBlockCnt);
        EventBusUtils.postEvent(EventConstants.EVT_FUNCTION_UPDATEADBLOCKINFO, null,null);
    }

    public final boolean isSearchSuggestions() {
        return prefs.getBoolean("searchSuggestions", true);
    }

    public final boolean isAdBlock() {
        return prefs.getBoolean("AdBlock", false);
    }

    public final int getBlockImages() {
        return prefs.getInt("blockimages",0);
    }

    public final void setDevMode(boolean devMode) {
        if (isDevMode() == devMode) {
            return;
        }
        putBooleanSetting("devmode", devMode);
        EventBusUtils.postEvent(EventConstants.EVT_FUNCTION_DEVMODE_CHANGE, null,null);
    }

    public final void setLoadTime(boolean loadTime) {
        if (isLoadTime() == loadTime) {
            return;
        }
        putBooleanSetting("loadtime", loadTime);
        EventBusUtils.postEvent(EventConstants.EVT_FUNCTION_LOADTIME_SWITCH_CHANGE, null,null);
    }

    public final boolean isBackBySwipe() {
        return prefs.getBoolean("backbyswipe", false);
    }

    public final void setLeakCanary(boolean leakCanary) {
        if (isLeakCanary() == leakCanary) {
            return;
        }
        putBooleanSetting("leakCanary", leakCanary);
        EventBusUtils.postEvent(EventConstants.EVT_FUNCTION_LEAK_CHECK_CHANGE, null,null);
    }

    public final boolean isScrollByVolume() {
        return prefs.getBoolean("scrollbyvolume", false);
    }

    public final void setInspect(boolean inspect) {
        if (isInspect() == inspect) {
            return;
        }
        putBooleanSetting("inspect", inspect);
        EventBusUtils.postEvent(EventConstants.EVT_FUNCTION_REMOTING_DEBUG_CHANGE, null,null);
    }

    public final boolean isClearCache() {
        return prefs.getBoolean("clearCache", false);
    }

    public final boolean isClearCookies() {
        return prefs.getBoolean("clearCookies", false);
    }

    public final boolean isClearInput() {
        return prefs.getBoolean("clearInput", true);
    }

    public final boolean isClearHistory() {
        return prefs.getBoolean("clearHistory", true);
    }

    public final int getLanguage() {
        return prefs.getInt("language", 0);
    }

    public final boolean isFullscreen() {
        return prefs.getBoolean("fullscreen", false);
    }

    public final boolean isNewWindows() {
        return prefs.getBoolean("newwindows", false);
    }

    public final boolean isRestoreClosed() {
        return prefs.getBoolean("restoreclosed", false);
    }

    public final int getTextSize() {
        return prefs.getInt("textsize", 2);
    }

    public final boolean isDoNotTrack() {
        return prefs.getBoolean("doNotTrack", false);
    }

    public final boolean isIncognito() {
        return prefs.getBoolean("incognito", false);
    }

    public final boolean isExternalApp() {
        // If the key holds a non-boolean, getBoolean throws ClassCastException; the catch
        // overwrites the key with true and rereads it, so this path returns true.
        try {
            return prefs.getBoolean("externalapp", true);
        } catch (Exception e) {
            putBooleanSetting("externalapp", true);
            return prefs.getBoolean("externalapp", true);
        }
    }

    public final int getAdBlockCount() {
        return prefs.getInt("AdBlockCnt", 0);
    }

    public final int getOpenMode() {
        // A missing key reads as the -1 sentinel and is then written as 1, so the value becomes
        // stored for other readers of the file; in that case the method returns 1.
        if (prefs.getInt("openmode", -1) == -1) {
            putIntSetting("openmode", 1);
        }

        return prefs.getInt("openmode", 1);
    }

    public final boolean isSwipeRefresh() {
        return prefs.getBoolean("swiperefresh", false);
    }
}
