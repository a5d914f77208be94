/*
 * Logs text prefixed with the calling file, line and method. Output goes either to
 * java.util.logging or to an output stream, chosen by mode. Each public method has a fixed
 * severity and writes only when that severity is at least the current level.
 */
package com.melrara.framework.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

public final class LogUtils {
    /**
     * 1 sends every message to the logger at WARNING, 2 writes to the stream, and any other value
     * drops output.
     */
    public static int mode = 1;
    private static Logger logger = Logger.getLogger("LogUtil");
    private static OutputStream stream = null;
    /**
     * The threshold starts at 0, so every message passes until setLevel is called. After
     * setLevel(3), debug (1) and info (2) are suppressed, while error and exception output (4)
     * still pass.
     */
    public static int level;

    public static void setLevel(int l) {
        level = l;
    }

    public static void logInfo(String text) {
        if (2 >= level) {
            write(text);
        }
    }

    public static void logException(Throwable ex) {
        if (4 >= level) {
            StringWriter sw = new StringWriter();
            PrintWriter w = new PrintWriter(sw, true);
            ex.printStackTrace(w);
            write(sw.toString());
        }
    }

    public static void logError(String text) {
        if (4 >= level) {
            write(text);
        }
    }

    public static void logDebug(String text) {
        if (1 >= level) {
            write(text);
        }
    }

    private static void write(String text) {
        // Frame 2 is the caller of the public log method
        StackTraceElement el = new Throwable().fillInStackTrace().getStackTrace()[2];
        String string = String.format("[%s,%d,%s] %s", new Object[]{el.getFileName(), Integer.valueOf(el.getLineNumber()), el.getMethodName(), text});
        switch (mode) {
            case 1:
                logger.warning(string);
                return;
            case 2:
                if (stream != null) {
                    try {
                        byte[] data = string.getBytes("utf-8");
                        stream.write(data, 0, data.length);
                        // In stream mode, a newline is appended only when the text lacks one, so
                        // each entry ends on its own line.
                        if (!string.endsWith("\n")) {
                            stream.write("\n".getBytes());
                            return;
                        }
                        return;
                    } catch (IOException e) {
                        logger.warning(e.getMessage());
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }
}
