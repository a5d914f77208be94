package com.melrara.api;

import android.content.Context;

/**
 * Holds the application context for the shared layer (the api utils, network and display
 * helpers). BrowserApp.onCreate sets context in the main process.
 */
public final class ApiHolder {
    private static final ApiHolder instance = new ApiHolder();

    public Context context;

    public static ApiHolder getInstance() {
        return instance;
    }
}
