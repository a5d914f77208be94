/*
 * Static helpers for dialog sizing, text sharing, process checks, file size and region formatting,
 * delayed process exit, and a VPN whitelist check. The region logic is layered: getSimCountry
 * classifies the SIM operator code, getSearchRegion combines it with RegionUtils to pick "in",
 * "cn" or "us", and checkVpnRequired uses that key to choose a URL list from the VpnWhiteConfig
 * JSON. checkVpnRequired returns nothing and reports a match only by posting an EventBus event.
 */
package com.melrara.browser.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import co.mellevel.lib.VpnAgent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melrara.api.ApiHolder;
import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.api.utils.RegionUtils;
import com.melrara.browser.R;
import com.melrara.browser.VpnWhiteConfig;
import com.melrara.browser.settings.AppSettings;
import com.melrara.framework.util.LogUtils;

import java.text.DecimalFormat;

public final class CommonUtils {

    /**
     * 设置弹窗宽度的方法
     * @param dialog   dialog
     */
    public static void setDialogLayout(Dialog dialog) {
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is the screen width less a 20 dp margin on each side; for example a 1080 px screen
        // at 3x density gives 1080 - 60 * 2 = 960 px.
        lp.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20) * 2;
        LogUtils.logDebug("width " + lp.width);
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
    }

    /**
     * Opens the system share sheet with text as the body and title as the subject.
     */
    public static void shareText(Context context, String title, String text) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        context.startActivity(Intent.createChooser(sharingIntent,
                ColorUtils.getAppContext().getString(R.string.base_share)));
    }

    /**
     * 判断当前链接是否需要连接vpn访问
     * @param url 链接地址
     */
    public static void checkVpnRequired(String url) {
        try {
            Context context = ApiHolder.getInstance().context;

            // The cheap exits come first: empty URL, the built-in home page, the auto-VPN setting
            // being off, or a VPN already connected. Each ends the check with no event.
            if (TextUtils.isEmpty(url)) {
                return;
            }

            if ("file:///android_asset/page/home.html".equals(url)) {
                return;
            }

            if (!AppSettings.getInstance().isLimitPageAutoVpn()) {
                return;
            }

            if (VpnAgent.getInstance(context).isConnected()) {
                return;
            }

            // 满足条件: 白名单包含当前url 并且 vpn未连接
            JSONObject object = JSONObject.parseObject(VpnWhiteConfig.getInstance().getUrlConfig());
            String engineName = getSearchRegion();
            if (object.containsKey(engineName)) {
                JSONArray urls = object.getJSONArray(engineName);
                // 标准化url
                String warpUrl = UrlUtils.normalizeUrl(url);
                for (int i = 0; i < urls.size(); i ++) {
                    if (warpUrl.equals(UrlUtils.normalizeUrl(urls.getString(i)))) {
                        // 发送需要连接vpn的事件
                        EventBusUtils.postEvent(1012, null, null);
                        return;
                    }
                }
            }

        } catch (Exception e) {

            // Every failure, from the context lookup to JSON access, is only printed, so callers
            // never see an exception.
            e.printStackTrace();

        }
    }

    /**
     * 根据图片加载设置和当前网络判断是否加载图片
     * @return true or false
     */
    public static boolean shouldUseVpn() {
        // The expression reduces to this: setting 0 gives true, 2 gives false, 1 gives true only
        // on Wi-Fi, and any other value gives true. For example, setting 1 on mobile data makes
        // every term after != 2 false, so the result is false.
        final AppSettings settings = AppSettings.getInstance();
        return settings.getBlockImages() == 0
                || settings.getBlockImages() != 2
                && (settings.getBlockImages() == 1
                && NetworkUtils.isWifiConnected()
                || settings.getBlockImages() != 1
                || NetworkUtils.isWifiConnected());
    }

    /**
     * Finds the running process whose pid is this process and compares its name with the package
     * name. If no entry matches, the empty name gives false, and any exception also gives false.
     */
    public static boolean isMainProcess(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String mainPro = "";
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    mainPro = appProcess.processName;
                    break;
                }
            }
            return mainPro.equals(context.getPackageName());
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    /**
     * Returns {number, unit} in 1024-based steps with two decimals. For example, 1536 gives
     * {"1.50", "KB"} and 512 gives {"512.00", "B"}. Zero alone gives "0" without decimals.
     */
    public static String[] formatFileSize(long length) {
        long K = 1024;
        long M = K * K;
        long G = M * K;
        DecimalFormat df = new DecimalFormat("#.00");
        String[] ret = new String[2];
        if (length == 0) {
            ret[0] = "0";
            ret[1] = "B";
            return ret;
        } else if (length < K) {
            ret[0] = df.format((double) length);
            ret[1] = "B";
        } else if (length < M) {
            ret[0] = df.format((double) length / K);
            ret[1] = "KB";
        } else if (length < G) {
            ret[0] = df.format((double) length / M);
            ret[1] = "MB";
        } else {
            ret[0] = df.format((double) length / G);
            ret[1] = "GB";
        }
        return ret;
    }

    /**
     * China per RegionUtils wins first. Otherwise an exact "us" gives "us", any code containing
     * "in" gives "in", and anything else gives an empty string.
     */
    public static String getRegionCode() {
        if (RegionUtils.isChina()) {
            return "cn";
        } else {
            String country_code = RegionUtils.getCountryCode();
            if (country_code.equals("us")) {
                return "us";
            }

            if (country_code.contains("in")) {
                return "in";
            }

            return "";
        }
    }

    /**
     * 杀死app进程
     */
    public static void killAppProcess() {
        // 延时杀死当前进程
        new Handler().postDelayed(new Runnable() {
            // The Handler binds to the calling thread's looper, so killAppProcess must be called
            // on a looper thread such as the main thread. The kill runs 500 ms later on that
            // thread.
            @Override
            public void run() {

                // 杀死该应用进程
                android.os.Process.killProcess(android.os.Process.myPid());

                System.exit(0);

            }
        }, 500);
    }


    /**
     * The force-VPN setting overrides detection. Otherwise the user counts as foreign only when
     * neither the SIM operator nor RegionUtils points to China.
     */
    public static boolean isForeignUser() {

        if (AppSettings.getInstance().isForceVpn()) {
            return true;
        }

        Country country = CommonUtils.getSimCountry();

        return country != Country.CN && !RegionUtils.isChina();
    }

    /**
     * Classifies by the operator code's prefix: 460 maps to CN, 510 to IN, and an empty code or
     * any other prefix maps to OTHER.
     */
    public static Country getSimCountry() {
        TelephonyManager telephonyManager = ((TelephonyManager) ApiHolder.getInstance().context.getSystemService(Context.TELEPHONY_SERVICE));

        String operator = telephonyManager.getSimOperator();
        if (!TextUtils.isEmpty(operator)) {
            if (operator.startsWith("460")) {
                return Country.CN;
            } else if (operator.startsWith("510")) {
                // in
                return Country.IN;
            }
        }

        return Country.OTHER;
    }

    /**
     * India is tested before China, so a device matching both returns "in"; everything else falls
     * back to "us".
     */
    private static String getSearchRegion() {
        if (getSimCountry() == Country.IN || RegionUtils.getCountryCode().equals("in")) {
            // 印度
            return "in";
        }
        if (getSimCountry() == Country.CN || RegionUtils.isChina()) {
            // 中国
            return "cn";
        }

        return "us";
    }

    public enum Country {
        CN, IN, OTHER
    }
}
