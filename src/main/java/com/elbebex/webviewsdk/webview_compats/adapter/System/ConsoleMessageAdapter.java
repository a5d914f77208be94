/*
 * Wraps a platform ConsoleMessage as IConsoleMessage so WebChromeClientAdapter can pass console
 * output to WebChromeListener.onConsoleMessage.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.ConsoleMessage;

import com.elbebex.webviewsdk.webview_compats.IConsoleMessage;

public final class ConsoleMessageAdapter implements IConsoleMessage {
	private ConsoleMessage message;

	public ConsoleMessageAdapter(ConsoleMessage consoleMessage) {
		message = consoleMessage;
	}
}
