package com.melrara.browser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrara.browser.ChangeLanguageHelper;

/**
 * On a change of the system language, applies the language setting again to the application's
 * resources, so that the "follow the system" setting (0) picks up the new system locale. Activities
 * started later wrap their context with it themselves.
 */
public final class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        ChangeLanguageHelper.updateLanguage(context.getApplicationContext());
    }
}
