/*
 * Handles page and request callbacks for a MixedWebView: it reports load, success and
 * certificate-error events, posts numbered bus events, records history, decides which navigations
 * leave the view, and filters ad requests. The currentUrl field ties the callbacks together:
 * onPageStarted and onPageFinished set it, shouldOverrideUrlLoading clears it, and
 * shouldInterceptRequest uses its host to tell first-party from third-party requests and skips
 * filtering while it is empty. Block rules start empty; when ad blocking is on, onPageStarted
 * queues BlockListLoader on TaskExecutor, which unpacks the bundled list from assets into the
 * files directory and parses it into blockRules. Until that load succeeds, requests pass through
 * unfiltered.
 */
package com.melrara.browser.webcore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.elbebex.webviewsdk.webview_compats.IWebResponse;
import com.elbebex.webviewsdk.webview_compats.IWebView;
import com.elbebex.webviewsdk.webview_compats.SslErrorHandlerBase;
import com.elbebex.webviewsdk.webview_compats.UrlUtils;
import com.elbebex.webviewsdk.webview_compats.WebViewClient2;
import com.melrara.api.task.TaskExecutor;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.ChangeLanguageHelper;
import com.melrara.browser.adblock.AdBlockFilter;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.bean.AdvBlockWhite;
import com.melrara.browser.dao.AdvBlockWhiteDao;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.utils.NetworkUtils;
import com.melrara.browser.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MixedWebViewClient extends WebViewClient2 {

    private AdBlockFilter adBlockFilter = new AdBlockFilter();
    // 广告黑名单解析规则
    volatile ArrayList<List<String[]>> blockRules = new ArrayList<>();
    /**
     * The view this client serves; the loader uses its context for file and asset access, and the
     * page callbacks toggle its image blocking and cache.
     */
    MixedWebView webView;
    /**
     * Page URL used as the first-party reference for ad filtering and the whitelist lookup; while
     * it is empty or null, shouldInterceptRequest does no filtering.
     */
    public String currentUrl;
    /**
     * One shared loader instance, so its synchronized block serializes every queued run.
     */
    private BlockListLoader blockListLoader = new BlockListLoader();

    public final class BlockListLoader extends TaskExecutor.AsyncCallback {

        @Override
        public Object doInBackground() {
            // The lock on the loader, together with the size check below, means that when several
            // runs are queued, only the first to find blockRules empty parses the list, and later
            // runs see it filled and return.
            synchronized (this) {
                try {
                    if (blockRules.size() <= 0) {
                        String listName = "blocklists/"
                                + "easylist_easylistchina.zip";
                        // A simplified Chinese locale picks the Chinese list, and every other
                        // locale gets the general list.
                        String fileName = ChangeLanguageHelper.getLocale().equals(
                                Locale.SIMPLIFIED_CHINESE) ? "easylistchina.txt"
                                : "easylist.txt";
                        String filesDir = webView.getContext().getFilesDir()
                                + "/";
                        String filePath = filesDir + listName;
                        File file = new File(filePath);
                        // When the checked path is absent, the zip asset is copied to the files
                        // directory in 1024-byte chunks and unpacked there; a read result of 0 or
                        // -1 ends the copy.
                        if (!file.exists()) {
                            String zipPath = filesDir
                                    + "easylist_easylistchina.zip";
                            OutputStream out = new FileOutputStream(
                                    zipPath);
                            AssetManager assetManager = webView
                                    .getContext().getAssets();
                            InputStream in = assetManager.open(listName);
                            byte[] buffer = new byte[1024];
                            int read = in.read(buffer);
                            while (read > 0) {
                                out.write(buffer, 0, read);
                                read = in.read(buffer);
                            }
                            out.flush();
                            in.close();
                            out.close();
                            ZipUtils.unzip(zipPath, filesDir);
                        }
                        String filePath2 = filesDir + "/"
                                + fileName;
                        File file2 = new File(filePath2);
                        // If the unpacked list is missing, blockRules stays empty, so the next
                        // onPageStarted with ad blocking on queues the loader again.
                        if (file2.exists()) {
                            InputStream is = new FileInputStream(
                                    filePath2);
                            // Assigning a new list in one step, instead of filling the existing
                            // one, means readers see either the empty list or the complete parse.
                            blockRules = AdBlockFilter
                                    .parseRules(is);
                            is.close();
                        }
                    }
                } catch (Exception e) {
                    // Any I/O or parse error is printed and swallowed, which leaves blockRules as
                    // it was.
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    public MixedWebViewClient(MixedWebView mixedWebView) {
        webView = mixedWebView;
    }

    @Override
    public final void onReceivedSslError(IWebView view,
                                         SslErrorHandlerBase handler) {
        // Only the page URL and a fixed error code are reported before default handling.
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("url", view.getUrl());
        eventMap.put("errorcode", "sslerror");
        EventReporter.trackEventWithParams("lsbr_search_netbad", eventMap);
        // 证书错误时不继续加载, 交由默认处理
        super.onReceivedSslError(view, handler);
    }

    @Override
    public final void onPageStarted(IWebView view, String url,
                                    Bitmap favicon) {

        // Set before anything else so that requests made by the new page are filtered against its
        // host.
        currentUrl = url;

        // The bundled home page is not reported as a search load.
        if (url != null && !url.equals("file:///android_asset/page/home.html")) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("url", url);
            EventReporter.trackEventWithParams(
                    "lsbr_search_loading", eventMap);
        }
        if (AppSettings.getInstance().isAdBlock()) {
            // The loader is queued on every page start until the rules load; its lock and size
            // check keep repeat runs from parsing twice.
            if (blockRules.size() == 0) {
                TaskExecutor.getInstance().execute(blockListLoader);
            }
        }
        CommonUtils.checkVpnRequired(url);
        super.onPageStarted(view, url, favicon);
        EventBusUtils.postEvent(1000);
        // Signal levels 0 and 1 leave images on; any other level blocks network images, and
        // onPageFinished turns them back on.
        if (NetworkUtils.getNetworkSignalLevel() == 0
                || NetworkUtils.getNetworkSignalLevel() == 1) {
        } else {
            webView.getWebSettings().setBlockNetworkImage(true);
        }
    }

    @Override
    public final void doUpdateVisitedHistory(IWebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        EventBusUtils.postEvent(1011, null, null);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(IWebView view, String url) {

        // The bundled home page always loads inside the view.
        if ("file:///android_asset/page/home.html".equals(url)) {
            return false;
        }
        // Clearing currentUrl turns off ad filtering in shouldInterceptRequest until the next
        // onPageStarted sets it again.
        currentUrl = "";
        EventBusUtils.postEvent(1006, null, null);
        try {
            Context context = view.getView().getContext();
            // Parsing with the intent scheme accepts both intent: URIs and plain URLs; a URI it
            // cannot parse throws and ends at the final return false, which lets the view load it.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // AppLinkHandler only gets a say when some activity can take the URL; if it declines,
            // handling continues below.
            if (apps != null && apps.size() > 0) {
                if (AppLinkHandler.handle(url)) {
                    return true;
                }
            }

            // Any URL that UrlUtils rejects is consumed here, so the view never loads it, whether
            // or not external apps are allowed.
            if (!UrlUtils.isValidUrl(url)) {
                if (AppSettings.getInstance().isExternalApp()) {
                    try {
                        Intent intent2 = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Clearing the component and selector and requiring the browsable category
                        // limit the launch to activities that declare they can be opened from a
                        // browser link.
                        intent2.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent2.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent2.setSelector(null);
                        }
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY);
                        if (list != null && list.size() > 0) {
                            context.startActivity(intent2);
                        } else {
                            // With no matching activity, a package named in the intent is opened
                            // as a market details page; without a package nothing happens.
                            String packageName = intent2.getPackage();
                            if (!TextUtils.isEmpty(packageName)) {
                                Uri uri = Uri.parse("market://details?id=" + packageName);
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(marketIntent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            // Local file URLs load in the view.
            if (url.startsWith("file")) {
                return false;
            }
            if (url.startsWith("https://play.google.com/store/apps/")) {
                url = url.replaceAll("https://play.google.com/store/apps/", "market://");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.android.vending");
                context.startActivity(intent);
                return true;
            }
            // When the view has extra headers and the platform is KitKat or later, the load is
            // restarted with those headers and the original navigation is cancelled; otherwise the
            // parent class decides.
            Map<String, String> requestHeaders = webView.getRequestHeaders();
            if (!requestHeaders.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.loadUrlWithHeaders(url, requestHeaders);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final void onPageFinished(IWebView view, String url) {
        if (url != null && !url.equals("file:///android_asset/page/home.html")) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("url", url);
            EventReporter.trackEventWithParams(
                    "lsbr_search_success", eventMap);
        }
        // Takes the view's current URL, which after redirects can differ from url.
        currentUrl = view.getUrl();
        EventBusUtils.postEvent(1008);

        String title = view.getTitle();
        String pageUrl = view.getUrl();
        // Pages whose title or URL marks them as the home page skip history, image and timing
        // handling.
        if ("home.html".equals(title)
                || "file:///android_asset/page/home.html".equals(pageUrl)) {
        } else {
            // 记录浏览历史
            if (webView.incognito) {
                // Incognito pages clear the cache and never reach history.
                webView.clearCache();
            } else {
                // Only network URLs are queued as history entries, using the title the page has
                // when it finishes.
                if (UrlUtils.isNetworkUrl(url)) {
                    TaskExecutor.getInstance().execute(
                            new HistoryTask(url, view
                                    .getTitle(), null, false));
                }
            }
            // 设置显示图片
            if (webView.getWebSettings().getBlockNetworkImage()) {
                // Undoes the image block that onPageStarted sets for signal levels other than 0
                // and 1.
                webView.getWebSettings().setBlockNetworkImage(false);
            }

            if (AppSettings.getInstance().isLoadTime()) {
                // Posting with a zero delay runs the script after the current callback returns
                // instead of inside it.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputStream inputStream = null;
                        try {
                            inputStream = BrowserApp.getInstance().getAssets().open("performancetiming.js");
                            // The buffer is sized by available() and filled with one read, and the
                            // bytes are then decoded as UTF-8.
                            byte[] buffer = new byte[inputStream.available()];
                            inputStream.read(buffer);
                            String jsCode = new String(buffer,"utf8");
                            // KitKat and later run the script through evaluateJavascript; older
                            // versions pass the script text to loadUrl.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                webView.evaluateJavascript(jsCode,null);
                            } else {
                                webView.loadUrl(jsCode);
                            }

                        } catch (Exception ex) {
                        } finally {
                            // A missing asset or a script error is ignored, and the stream is
                            // still closed here.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                }, 0);
            }


        }
    }

    @Override
    public final void onLoadResource(IWebView view, String resourceUrl) {
        super.onLoadResource(view, resourceUrl);
        try {
            // URLs that java.net.URL cannot parse, such as ones with an unknown scheme, throw and
            // are only printed.
            URL url = new URL(resourceUrl);
            String path = url.getPath();
            // The match uses only the path and is case-sensitive, so a query string does not hide
            // an extension, but .JPG does not match.
            if (path.endsWith(".jpg") || path.endsWith(".jpeg")
                    || path.endsWith(".png") || path.endsWith(".bmp")
                    || path.endsWith(".gif") || path.endsWith(".webp")) {
                EventBusUtils.postEvent(2034);
                // Caching is turned on for image loads unless incognito is set in AppSettings.
                webView.setCacheEnabled(!AppSettings.getInstance()
                        .isIncognito());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final IWebResponse shouldInterceptRequest(IWebView view, String url) {

        if (AppSettings.getInstance().isAdBlock()) {
            // Filtering waits until the rules are loaded and a page URL is set; until then every
            // request goes through.
            if (blockRules.size() == 0 || TextUtils.isEmpty(currentUrl)) {
                return super.shouldInterceptRequest(view, url);
            }

            // A whitelist entry for the page host with a non-null host name turns filtering off
            // for every request on that page.
            AdvBlockWhite white = AdvBlockWhiteDao.getInstance().findByHostName(Uri.parse(currentUrl).getHost());
            boolean whiteEnable = (white == null) ? false : (white.getHostName() == null) ? false : true;
            if (!whiteEnable && blockRules.size() > 0) {
                boolean isThirdParty = false;
                String host = "";

                if (currentUrl != null && url != null) {
                    Uri pageUri = Uri.parse(currentUrl);
                    Uri reqUri = Uri.parse(url);

                    host = pageUri.getHost();
                    String remoteHost = reqUri.getHost();

                    if (host != null && remoteHost != null) {
                        String hostMain = host;
                        while (hostMain.indexOf(".", hostMain.indexOf(".") + 1) > 0) {
                            hostMain = hostMain.substring(hostMain.indexOf(".") + 1);
                        }

                        String remoteHostMain = remoteHost;
                        while (remoteHostMain.indexOf(".", remoteHostMain.indexOf(".") + 1) > 0) {
                            remoteHostMain = remoteHostMain.substring(remoteHostMain.indexOf(".") + 1);
                        }

                        // A request counts as third-party when its last two labels differ from the
                        // page's; if either host is null, it is treated as first-party.
                        isThirdParty = !hostMain.equals(remoteHostMain);
                    }
                }

                if (AdBlockFilter.shouldBlock(host, url, isThirdParty, blockRules)) {
                    // Holding the settings instance's lock makes the read, increment and write of
                    // the block count one step for every caller that locks the same instance.
                    synchronized (AppSettings.getInstance()) {
                        int adBlockCount = AppSettings.getInstance().getAdBlockCount();
                        adBlockCount++;
                        AppSettings.getInstance().setAdBlockCount(adBlockCount);
                    }
                    // A blocked request is answered with view.getResponse() instead of being
                    // loaded.
                    return view.getResponse();
                }
            }
        }
        return super.shouldInterceptRequest(view, url);
    }
}
