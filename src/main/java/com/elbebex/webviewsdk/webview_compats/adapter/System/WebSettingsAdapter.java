/*
 * Forwards the SDK's IWebSettings calls onto one platform WebSettings object. Most methods pass
 * their argument straight through, and the no-argument "enable" style methods fix the platform
 * flag to true. The SDK's own PluginState, RenderPriority and ZoomDensity enums are turned into
 * the platform enums by constant name. Mixed-content handling is switched on only when the device
 * API level supports it.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebSettings;

import com.elbebex.webviewsdk.webview_compats.IWebSettings;

/**
 * Adapter for the actual {@link WebSettings}. 
 */
public final class WebSettingsAdapter implements IWebSettings {

	/* == VARIABLES == */
	
	protected WebSettings webSettings;
	
	/* == PUBLIC == */
	
	public WebSettingsAdapter(WebSettings settings) {
		// Settings must be non-null, since every method dereferences it;
		// WebViewAdapter.getSettings only constructs this with a non-null value.
		webSettings = settings;
	}
	
	@Override
	public final void enableZoom() {
		webSettings.setSupportZoom(true);
	}

	@Override
	public final void setTextZoom(int scale) {
		webSettings.setTextZoom(scale);
	}

	@Override
	public final void setPluginState(PluginState state) {
		// Enum.valueOf maps by name, so this depends on the SDK constant's toString matching a
		// WebSettings.PluginState name; a name with no match throws IllegalArgumentException.
		webSettings.setPluginState(WebSettings.PluginState.valueOf(state.toString()));
	}

	@Override
	public final void setRenderPriority(RenderPriority priority) {
		// Same name-based mapping as setPluginState, onto WebSettings.RenderPriority.
		webSettings.setRenderPriority(WebSettings.RenderPriority.valueOf(priority.toString()));
	}

	@Override
	public final void setDefaultZoom(ZoomDensity zoom) {
		// Same name-based mapping, onto WebSettings.ZoomDensity.
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.valueOf(zoom.toString()));
	}

	@Override
	public final void setDatabasePath(String databasePath) {
		webSettings.setDatabasePath(databasePath);
	}

	@Override
	public final void setSaveFormData(boolean save) {
		webSettings.setSaveFormData(save);
	}
	
	@Override
	public final void setupZoomControls() {
		webSettings.setBuiltInZoomControls(true);
	}
	
	@Override
	public final void setCacheMode(int mode) {
		// The int is passed unchecked, so callers must use the WebSettings cache mode constants.
		webSettings.setCacheMode(mode);
	}
	
	@Override
	public final void setAppCachePath(String path) {
		webSettings.setAppCachePath(path);
	}
	
	@Override
	public final void setSavePassword(boolean enabled) {
		webSettings.setSavePassword(enabled);
	}

	@Override
	public final void hideZoomControls() {
		webSettings.setDisplayZoomControls(false);
	}

	@Override
	public final void setDefaultTextEncodingName(String encoding) {
		webSettings.setDefaultTextEncodingName(encoding);
	}
	
	@Override
	public final void setSupportMultipleWindows(boolean support) {
		webSettings.setSupportMultipleWindows(support);
	}
	
	@Override
	public final void enableFileAccess() {
		// Sets the same platform flag as allowFileAccess below; both only ever turn file access
		// on.
		webSettings.setAllowFileAccess(true);
	}
	
	@Override
	public final void setUserAgentString(String userAgent) {
		webSettings.setUserAgentString(userAgent);
	}

	@Override
	public final void setLoadsImagesAutomatically(boolean enable) {
		webSettings.setLoadsImagesAutomatically(enable);
	}
	
	@Override
	public final void allowFileAccess() {
		webSettings.setAllowFileAccess(true);
	}

	@Override
	public final void setBlockNetworkImage(boolean block) {
		webSettings.setBlockNetworkImage(block);
	}
	
	@Override
	public final void enableOverviewMode() {
		webSettings.setLoadWithOverviewMode(true);
	}
	
	@Override
	public final void setJavaScriptEnabled(boolean enabled) {
		webSettings.setJavaScriptEnabled(enabled);
	}

	@Override
	public final void enableSmoothTransition() {
		webSettings.setEnableSmoothTransition(true);
	}

	@Override
	public final void setAppCacheEnabled(boolean enabled) {
		webSettings.setAppCacheEnabled(enabled);
	}

	@Override
	public final void useWideViewPort() {
		webSettings.setUseWideViewPort(true);
	}

	@Override
	public final void setGeolocationEnabled(boolean enabled) {
		webSettings.setGeolocationEnabled(enabled);
	}

	@Override
	public final boolean getBlockNetworkImage() {
		return webSettings.getBlockNetworkImage();
	}

	@Override
	public final void limitAppCacheSize() {
		// The limit is 5 * 1024 * 1024 = 5,242,880 bytes.
		webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
	}

	@Override
	public final void enableDatabase() {
		webSettings.setDatabaseEnabled(true);
	}

	@Override
	public final void enableDomStorage() {
		webSettings.setDomStorageEnabled(true);
	}

	@Override
	public final void enableJavaScriptOpenWindows() {
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	}

	@Override
	public final String getUserAgentString() {
		return webSettings.getUserAgentString();
	}

	@Override
	public final void enableInitialFocus() {
		webSettings.setNeedInitialFocus(true);
	}


	@Override
	@TargetApi(21)
	public final void enableMixedContent() {
		// Below API 21 the call is skipped and the platform's default mixed-content behaviour
		// stays in effect.
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	}
}
