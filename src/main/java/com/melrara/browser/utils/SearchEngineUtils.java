/*
 * Maps the search engine chosen in AppSettings to a URL template and an icon, and reads the engine
 * list from the bundled search_engine/engine JSON asset.
 */
package com.melrara.browser.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melrara.api.utils.FileUtils;
import com.melrara.browser.constant.Constants;
import com.melrara.browser.settings.AppSettings;
import com.melrara.framework.util.LogUtils;

import java.io.File;

public final class SearchEngineUtils {
    /**
     * The returned template has one %s for the query. An engine not matched below, or null, keeps
     * the Google default.
     */
    public static String getSearchUrlTemplate() {
        String searchUrl = "https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=%s";
        Constants.SearchEngine engine = AppSettings.getInstance().getSearchEngine();
        if (engine == Constants.SearchEngine.SEARCH_BAIDU) {
            searchUrl = "http://m.baidu.com/s?&word=%s";
        } else if (engine == Constants.SearchEngine.SEARCH_SOGOU) {
            searchUrl = "https://wap.sogou.com/web/searchList.jsp?keyword=%s";
        } else if (engine == Constants.SearchEngine.SEARCH_GOOGLE) {
            searchUrl = "https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=%s";
        } else if (engine == Constants.SearchEngine.SEARCH_BING) {
            searchUrl = "https://www.bing.com/search?q=%s";
        } else if (engine == Constants.SearchEngine.SEARCH_YAHOO) {
            searchUrl = "https://search.yahoo.com/search?p=%s";
        }

        return searchUrl;
    }

    // 获取搜索引擎列表
    public static JSONArray getSearchEngineList() {
        // Returns null when the asset cannot be read or parsed.
        JSONArray engineList = null;
        try {
            String searchEngine = FileUtils.readAssetText("search_engine/engine");
            engineList = JSON.parseArray(searchEngine);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return engineList;
    }

    public static byte[] getSearchEngineIcon() {
        try {
            Constants.SearchEngine curSearchEngine = AppSettings.getInstance().getSearchEngine();

            String searchEngine = FileUtils.readAssetText("search_engine/engine");
            JSONArray jsonArray = JSON.parseArray(searchEngine);
            // The asset array is indexed by the enum ordinal, so its entries must stay in the same
            // order as Constants.SearchEngine; the engine at ordinal 2 uses the third object.
            JSONObject engineObject = jsonArray.getJSONObject(curSearchEngine.ordinal());
            String icon = engineObject.getString("icon");

            // The icon field names a file in the same asset folder. Any failure along the way
            // gives null.
            return FileUtils.readAssetBytes("search_engine" + File.separator + icon);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }
}
