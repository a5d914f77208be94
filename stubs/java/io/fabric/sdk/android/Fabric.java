// Stand-in for the Fabric SDK (a crash-reporting service, not served): it takes the kits it is
// given and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
