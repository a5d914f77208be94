/*
 * Empty Handler subtype; HttpAuthHandlerAdapter extends it around the platform HttpAuthHandler.
 */
package com.elbebex.webviewsdk.webview_compats;

import android.os.Handler;

public abstract class AuthHandlerBase extends Handler {
}
