package com.elbebex.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** A named SharedPreferences file of the SDK. */
public final class PreferenceStore {
    /** The shared "event_sp" store of the event reports (business.DeviceInfo). */
    public static PreferenceStore instance;

    public final SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
