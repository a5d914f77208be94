package com.melrara.browser.webcore;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class UrlPatterns {

    // urls match patterns
    public static List<String> urlPatterns;
    static {
        urlPatterns = new ArrayList<String>() {
            {
                add("baidu.*://utils?");
            }
        };
    }

    /**
     * Check the url match utils regex pattern.
     *
     * @param url String
     * @return true url match pattern false otherwise
     */
    public static boolean matches(String url) {
        try {
            for (String urlPattern : urlPatterns) {
                if (Pattern.compile(urlPattern).matcher(url).find())
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
