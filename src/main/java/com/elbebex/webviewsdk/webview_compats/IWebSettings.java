package com.elbebex.webviewsdk.webview_compats;

public interface IWebSettings {

    /**
     * 以概览模式加载页面
     */
	public void enableOverviewMode();

	/**
	 * 设置 UA
	 */
	public void setUserAgentString(String v);

	@Deprecated
	public void setDatabasePath(String v);  // 设置数据库路径

	/**
	 * 启用 DOM 存储
	 */
	public void enableDomStorage();

	public void setGeolocationEnabled(boolean v); /* 设置启用或禁用地理定位 */

    public void setAppCacheEnabled(boolean v);    // 设置启用或禁用 app 缓存

    public void setDefaultTextEncodingName(String v);   // 设置默认编码名

    @Deprecated
	public void setRenderPriority(RenderPriority v);    // 设置渲染优先级

    /**
     * 允许 js 自动打开新窗口
     */
	public void enableJavaScriptOpenWindows();

    /**
     * 设置启用或禁用表单恢复功能
     *
     * @param v
     */
	@Deprecated
	public void setSaveFormData(boolean v);

    @Deprecated
    public void setDefaultZoom(ZoomDensity v);  // 设置缩放大小

    public void setSavePassword(boolean v);  // 设置是否保存密码

    public void setJavaScriptEnabled(boolean v);

    /**
     * 启用文件访问
     */
	public void allowFileAccess();

	public void setAppCachePath(String v);  // 程序缓存存放路径

	public void setCacheMode(int v);  // 设置缓存模式

    @Deprecated
	public void setPluginState(PluginState v);  // 设置插件启用状态

    public void setLoadsImagesAutomatically(boolean v);  // 设置是否自动加载图片

    /**
     * Takes a percentage on the same scale as TextSize, where 100 is normal.
     */
    public void setTextZoom(int v); // 设置字体大小

    public void setBlockNetworkImage(boolean v); // 设置图片加载状态

	/**
	 * 隐藏缩放控件
	 */
	public void hideZoomControls();

	/**
	 * 启用混合内容
	 */
	public void enableMixedContent();

    /**
     * 启用数据库
     */
	public void enableDatabase();

	public void enableInitialFocus();

    /**
     * 启用文件访问
     */
    public void enableFileAccess();

    /**
     * 设置缩放工具条
     */
    public void setupZoomControls();

	/**
	 * 设置是否支持多窗口
     *
     * @param v
     */
	public void setSupportMultipleWindows(boolean v);

	public void enableZoom();    // 启用页面缩放

	public boolean getBlockNetworkImage();   // 获取图片加载状态

	/**
	 * 使用宽视口
	 */
	public void useWideViewPort();

	/**
	 * 限制 app 缓存大小
	 */
	@Deprecated
	public void limitAppCacheSize();

	@Deprecated
	public void enableSmoothTransition();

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
