/*
 * Application subclass that sets up the browser process. attachBaseContext applies the chosen
 * language to the base context. onCreate configures crash reporting, logging, downloads, remote
 * config, the Lantern and VPN SDKs, activity lifecycle tracking and broadcast receivers. Most of
 * that setup runs only in the main process; every process sets the static instance and network
 * helper and schedules crash config setup on a cached thread pool. The static getters read fields
 * of the single instance, so they need onCreate to have run; the stats helper and version fields
 * are filled only in the main process.
 */
package com.melrara.browser;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;

import co.mellevel.lib.VpnAgent;

import com.bluefay.app.BaseApplication;
import com.bluefay.log.ExceptionReporter;
import com.crashlytics.android.Crashlytics;
import com.elbebex.core.AppConfig;
import com.elbebex.core.LanternSdk;
import com.elbebex.core.NetworkHelper;
import com.elbebex.core.config.AdvBlock;
import com.elbebex.core.config.ConfigManager;
import com.elbebex.crashlytics.CrashlyticsSetup;
import com.melrara.api.ApiHolder;
import com.melrara.api.task.TaskExecutor;
import com.melrara.browser.receiver.ActiveUserReceiver;
import com.melrara.browser.receiver.LocaleChangeReceiver;
import com.melrara.browser.report.BusinessInfoProvider;
import com.melrara.browser.report.CrashReportConfig;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.utils.NetworkUtils;
import com.melrara.framework.download.DownloadManager;
import com.melrara.framework.util.LogUtils;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrowserApp extends BaseApplication {
    /**
     * Unbounded cached pool behind runInBackground; threads are created on demand and reused when
     * idle.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Handler bound to the main looper, used for the lifecycle tracker's delayed check.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static BrowserApp instance = null;

    private boolean enabled = true;

    @Override
    protected void attachBaseContext(Context context) {
        // Settings must exist before ChangeLanguageHelper runs, because it reads
        // AppSettings.getInstance().
        settings = AppSettings.getInstance(context);
        // On API 24 and above, the language is applied by wrapping the context in a new
        // configuration, and settings is fetched again with the wrapped context. Older versions
        // change the existing resources' configuration in place instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = ChangeLanguageHelper.wrapContext(context);
            settings = AppSettings.getInstance(context);
        } else {
            ChangeLanguageHelper.updateLanguage(context);
        }
        super.attachBaseContext(context);
        // Runs after super.attachBaseContext, because MultiDex needs the base context attached.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // instance and the core helper are set in every process: the crash config built below
        // reads them through the static getters.
        instance = this;
        coreHelper = new NetworkHelper(getApplicationContext());

        // Secondary processes skip this block, so the ApiHolder context, config manager, SDKs and
        // receivers are not set up there.
        if (CommonUtils.isMainProcess(this)) {
            LogUtils.logDebug("Language application onCreate pid " + android.os.Process.myPid());

            ApplicationInfo info = getApplicationInfo();
            // Debuggable builds log at level 0 and other builds at level 3; if application info is
            // unavailable, level 2 is used.
            if (info == null) {
                LogUtils.setLevel(2);
            } else {
                boolean debug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                LogUtils.setLevel(debug ? 0 : 3);
            }

            // Set before anything that reads ApiHolder's context, such as DisplayUtils or
            // VpnWhiteConfig.
            ApiHolder.getInstance().context = this;
            DownloadManager.getInstance().init(getApplicationContext());

            if (AppSettings.getInstance().isLeakCanary()) {
                com.squareup.leakcanary.RefWatcher leakWatcher = com.squareup.leakcanary.RefWatcher.DISABLED;
            }

            // Built from coreHelper, so it must follow that assignment.
            statsHelper = new AppConfig(getApplicationContext(), coreHelper);

            ConfigManager configManager = ConfigManager.getInstance(instance);
            // Both keys are registered before load(). The vpnwhite entry has no class, and
            // VpnWhiteConfig later reads it from registry.configs as a JSONObject.
            configManager.registry.register("ad_filter", AdvBlock.class);
            ConfigManager.getInstance(getApplicationContext()).registry.register("vpnwhite", null);
            configManager.load();

            PackageManager packageManager = getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 16384);
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
                // If reading the install times throws, the error is reported and the version name
                // and code already read are kept.
                try {
                    firstInstallTime = packageInfo.firstInstallTime;
                    lastUpdateTime = packageInfo.lastUpdateTime;
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            NetworkUtils.listenSignalStrength();

            // Lantern sdk init
            LanternSdk.init(this, new BusinessInfoProvider(), "", "http://collector.example/dc/fcompb.pgs");
            // Submitted after load() returns on the same ConfigManager; it runs on the
            // TaskExecutor runner, not on this thread.
            TaskExecutor.getRunner().submit(new ConfigResetTask());

            // VPN sdk init
            VpnAgent.init(this);

            registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

            //语言切换广播
            registerReceiver(new LocaleChangeReceiver(), new IntentFilter("android.intent.action.LOCALE_CHANGED"));

            //激活广播
            ActiveUserReceiver activeUserReceiver = new ActiveUserReceiver();
            IntentFilter activeUserFilter = new IntentFilter();
            activeUserFilter.addAction("android.intent.action.DATE_CHANGED");
            registerReceiver(activeUserReceiver, activeUserFilter);
        } else {
            LogUtils.logInfo("not main process, ignore application init");
        }

        // Crash reporting setup runs on the cached pool in every process, so onCreate returns
        // without waiting for it.
        BrowserApp.runInBackground(new Runnable() {
            @Override
            public void run() {
                CrashReportConfig config = new CrashReportConfig(BrowserApp.this);
                CrashlyticsSetup.init(BrowserApp.this, config);
            }
        });
    }

    /**
     * Background task that resets the shared ConfigManager and returns null.
     */
    final class ConfigResetTask extends TaskExecutor.AsyncCallback {
        @Override
        public final Object doInBackground() {
            ConfigManager.getInstance(getAppContext()).reset();
            return null;
        }
    }

    public static void runInBackground(Runnable r) {
        executor.execute(r);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has set instance; the same holds
        // for the other getters below that read instance fields.
        return instance.getApplicationContext();
    }

    public static BrowserApp getInstance() {
        return instance;
    }

    public static NetworkHelper getCoreHelper() {
        return instance.coreHelper;
    }

    public static AppConfig getStatsHelper() {
        return instance.statsHelper;
    }

    public static int getVersionCode() {
        return instance.versionCode;
    }

    public static String getVersionName() {
        return instance.versionName;
    }

    public static long getLastUpdateTime() {
        return instance.lastUpdateTime;
    }

    public static boolean isEnabled() {
        // Returns true unconditionally.
        return true;
    }

    /**
     * Counts started activities to notice the app leaving the foreground. startedCount rises in
     * onActivityStarted and falls in onActivityStopped. backgrounded is set when an activity is
     * destroyed while none are started, and cleared whenever one starts.
     */
    public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        private final long idleTimeout = 5000L;
        private int startedCount = 0;
        private boolean backgrounded = false;

        private long createdTime;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            createdTime = System.currentTimeMillis();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount += 1;
            backgrounded = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount -= 1;
            // When the last started activity stops, a check is posted 100 ms later. Pressing Home
            // stops the activity without destroying it, so backgrounded stays false and the event
            // is reported. If the last activity is destroyed before the check runs, backgrounded
            // is true and the event is skipped.
            if (startedCount == 0 && mainHandler != null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityLifecycleTracker.this.backgrounded) {
                            // 如果App没有退到后台
                            EventReporter.trackEvent("lsbr_quite_background");
                        }
                    }
                }, 100);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only marks backgrounded when no activity is started; a destroy while others are
            // still started does not count.
            if (startedCount == 0) {
                backgrounded = true;
            }
            createdTime = 0;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /**
     * Assigned in attachBaseContext, before the language helper reads the settings.
     */
    public AppSettings settings;
    /**
     * The version and install-time fields are filled from PackageInfo in the main process only;
     * other processes keep the Java defaults.
     */
    protected String versionName;
    protected int versionCode;
    protected long firstInstallTime;
    protected long lastUpdateTime;
    /**
     * Created in every process during onCreate.
     */
    private NetworkHelper coreHelper;
    /**
     * Created only in the main process, so getStatsHelper returns null elsewhere.
     */
    private AppConfig statsHelper;
}
