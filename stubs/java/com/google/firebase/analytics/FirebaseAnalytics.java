// Stand-in for Firebase Analytics (an analytics service, not served): it keeps each logged event,
// in order, where a test can read it, and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** The names of the logged events, and their parameters at the same index. */
    public final List<String> eventNames = Collections.synchronizedList(new ArrayList<String>());
    public final List<Bundle> eventParams = Collections.synchronizedList(new ArrayList<Bundle>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (eventNames) {
            eventNames.add(name);
            eventParams.add(params == null ? new Bundle() : new Bundle(params));
        }
    }
}
