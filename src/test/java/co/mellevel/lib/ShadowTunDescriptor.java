package co.mellevel.lib;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host: ParcelFileDescriptor.detachFd() needs Android's FileDescriptor internals. Here it
 * hands over the raw descriptor to its new owner (the native engine closes it) and keeps the
 * Java side reachable, so that nothing in the JVM closes that number a second time.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowTunDescriptor extends ShadowParcelFileDescriptor {
    private static final List<ShadowTunDescriptor> detached = new ArrayList<>();

    @Implementation
    protected int detachFd() {
        synchronized (detached) {
            detached.add(this);
        }
        return getFd();
    }
}
