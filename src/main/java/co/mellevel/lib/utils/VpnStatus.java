/*
 * Turns cumulative in/out byte totals from the VPN service into per-update deltas and pushes both
 * to each registered listener.
 */
package co.mellevel.lib.utils;

import androidx.annotation.Keep;

import co.mellevel.lib.ACVpnService;

import java.util.Vector;

public class VpnStatus {
    private static Vector<ByteCountListener> byteCountListeners = new Vector<>();
    /**
     * Slots 0 and 1 hold the last totals, 2 and 3 the last deltas.
     */
    private static long[] byteCounts = {0, 0, 0, 0};

    public static void updateByteCounts(ACVpnService service, long in, long out) {
        synchronized (VpnStatus.class) {
            long diffIn = in - byteCounts[0];
            long diffOut = out - byteCounts[1];
            // A total below the previous one, as after a counter reset, reports 0: previous 1000,
            // now 200 gives 0, not -800.
            diffIn = Math.max(0, diffIn);
            diffOut = Math.max(0, diffOut);

            byteCounts[2] = diffIn;
            byteCounts[3] = diffOut;
            byteCounts = new long[]{in, out, diffIn, diffOut};
            // Listeners run under the class lock that add and remove also take, so other threads
            // cannot change the set mid-loop; mode is always 2.
            for (ByteCountListener bcl : byteCountListeners) {
                bcl.updateByteCount(service, in, out, diffIn, diffOut, 2);
            }
        }
    }

    @Keep
    public static synchronized void addByteCountListener(ByteCountListener bcl) {
        if (!byteCountListeners.contains(bcl))
            byteCountListeners.add(bcl);
    }

    @Keep
    public static synchronized void removeByteCountListener(ByteCountListener bcl) {
        byteCountListeners.remove(bcl);
    }

    @Keep
    public interface ByteCountListener {
        void updateByteCount(ACVpnService service, long in, long out, long diffIn, long diffOut, int mode);
    }
}
