/*
 * Counts started activities to track foreground state and calls onTrigger each time that count
 * rises from zero to one. The other lifecycle callbacks do nothing.
 */
package com.elbebex.crashlytics.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the started activities: foreground while one is started; onTrigger when the app comes
 * to the foreground.
 */
public abstract class Listener implements Application.ActivityLifecycleCallbacks {

	public boolean foreground;

	private int started;

	public abstract void onTrigger();

	@Override
	public void onActivityStarted(Activity activity) {
		// The post-increment tests the old count, so only the first start after every activity has
		// stopped triggers. A second activity starting leaves foreground unchanged.
		if (started++ == 0) {
			foreground = true;
			onTrigger();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The pre-decrement tests the new count, so foreground clears only when the last started
		// activity stops.
		if (--started == 0) {
			foreground = false;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
