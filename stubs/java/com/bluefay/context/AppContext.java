// Stand-in for the unpublished bluefay framework's global context holder, set by BaseApplication.
package com.bluefay.context;

import android.content.Context;

public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
