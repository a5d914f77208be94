package com.elbebex.webviewsdk.webview_compats;

public interface IWebSettings {

    /**
     * 禁用缓存
     */
	public void disableCache();

	/**
	 * 设置地理位置数据库路径
	 */
	public void setGeolocationDatabasePath(String v);

	@Deprecated
	public void setDatabasePath(String v);  // 设置数据库路径

	/**
	 * 启用文件访问
	 */
	public void enableFileAccess();

	@Deprecated
	public void setSaveFormData(boolean v); /* 设置启用或禁用表单恢复功能 */

    public void setBlockNetworkImage(boolean v);    // 设置图片加载状态

    public void setDefaultTextEncodingName(String v);   // 设置默认编码名

    @Deprecated
	public void setRenderPriority(RenderPriority v);    // 设置渲染优先级

    /**
     * 启用混合内容
     */
	public void enableMixedContent();

    /**
     * 设置是否以概览模式加载页面
     *
     * @param v
     */
	public void setLoadWithOverviewMode(boolean v);

    @Deprecated
    public void setDefaultZoom(ZoomDensity v);  // 设置缩放大小

    public void setSupportZoom(boolean v);  // 设置是否支持缩放

    public void setLoadsImagesAutomatically(boolean v);

    /**
     * 启用 app 缓存
     */
	public void enableAppCache();

	public void setAppCachePath(String v);  // 程序缓存存放路径

	public void setMinimumFontSize(int v);  // 设置文本最小字号

    @Deprecated
	public void setPluginState(PluginState v);  // 设置插件启用状态

    public void setDisplayZoomControls(boolean v);  // 设置缩放控件是否显示

    /**
     * Takes a percentage on the same scale as TextSize, where 100 is normal.
     */
    public void setTextZoom(int v); // 设置字体大小

    public void setJavaScriptCanOpenWindows(boolean v); // 启用或禁用通过js打开新窗口

	/**
	 * 启用 DOM 存储
	 */
	public void enableDomStorage();

	/**
	 * 启用数据库
	 */
	public void enableDatabase();

    /**
     * 启用页面缩放
     */
	public void enableZoom();

	public void enableFastScroll();

    /**
     * 启用 JavaScript
     */
    public void enableJavaScript();

    /**
     * 设置缩放工具条
     */
    public void setupZoomControls();

	/**
	 * 设置是否使用宽视口
     *
     * @param v
     */
	public void setUseWideViewPort(boolean v);

	public void resetSettings();    // 重置设置

	public boolean isJavaScriptEnabled();   // 获取是否启用JavaScript

	/**
	 * 重置表单数据
	 */
	public void resetFormData();

	/**
	 * 重置缩放
	 */
	@Deprecated
	public void resetZoom();

	@Deprecated
	public void clearDatabase();

    /**
     * 获取 UA
     * @return
     */
    String getUserAgentString();

	/**
	 * 布局算法
	 */
	public enum LayoutAlgorithm {
        /**
         * 普通网页
         */
		NORMAL,

        /**
         * @deprecated This algorithm is now obsolete.
         */
		@Deprecated
		SINGLE_COLUMN,

        /**
         * @deprecated This algorithm is now obsolete.
         */
		@Deprecated
		NARROW_COLUMNS,

		/**
		 * TEXT_AUTOSIZING is the only non-deprecated alternative to NORMAL.
		 */
		TEXT_AUTOSIZING
	}

	/**
	 * 字体大小
	 */
	public enum TextSize {
		/**
		 * value is a percentage of normal text size: SMALLEST(50) is half size and LARGEST(200) is
		 * double.
		 */
		SMALLEST(50), SMALLER(75), NORMAL(100), LARGER(150), LARGEST(200);
		TextSize(int i){
			value = i;
		}
		/**
		 * This field is package-private with no getter, unlike ZoomDensity.value.
		 */
		int value;
	}

    /**
     * WebView 缩放的默认密度。
     */
	public enum ZoomDensity {
		/**
		 * Same numbers as the platform ZoomDensity constants. getValue exposes them outside this
		 * package.
		 */
		FAR(150),
		MEDIUM(100),
		CLOSE(75);

		ZoomDensity(int i){
			value = i;
		}
		/**
		 * This is the only public way to read a ZoomDensity number.
		 */
		public final int getValue() {return value;}
		int value;
	}

	/**
	 * WebView 的插件状态。
	 */
	public enum PluginState {
		/**
		 * Same constants, in the same order, as the platform PluginState.
		 */
		ON,
		ON_DEMAND,
		OFF
	}

	/**
	 * WebView 的渲染优先级
	 */
	public enum RenderPriority {
		/**
		 * Same constants as the platform RenderPriority. WebViewFactory sets HIGH on every view it
		 * creates.
		 */
		NORMAL,
		HIGH,
		LOW
	}
}
