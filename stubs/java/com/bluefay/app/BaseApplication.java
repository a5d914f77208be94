// Stand-in for the unpublished bluefay framework's application base class: it records the
// application context for AppContext, which is all the project asks of it.
package com.bluefay.app;

import android.app.Application;
import android.content.Context;

import com.bluefay.context.AppContext;

public class BaseApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContext.setContext(this);
    }
}
