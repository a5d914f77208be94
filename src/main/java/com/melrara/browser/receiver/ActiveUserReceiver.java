/*
 * Receives a broadcast and, whatever its intent carries, only records the lsbr_active_user event
 * through EventReporter.
 */
package com.melrara.browser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrara.browser.report.EventReporter;

public final class ActiveUserReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		EventReporter.trackEvent("lsbr_active_user");
	}

}
