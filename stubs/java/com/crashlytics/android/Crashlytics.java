// Stand-in for the Crashlytics kit (a crash-reporting service, not served): plain, reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
