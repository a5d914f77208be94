package com.elbebex.webviewsdk.webview_compats;

public interface IConsoleMessage {
    /**
     * These are the same constants, in the same order, as
     * android.webkit.ConsoleMessage.MessageLevel.
     */
    public enum MessageLevel {
        /**
         * Advice level.
         */
        TIP,

        /**
         * Normal level.
         */
        LOG,

        /**
         * Warning level.
         */
        WARNING,

        /**
         * Error level.
         */
        ERROR,

        /**
         * Debug level.
         */
        DEBUG
    }
}
