/*
 * Shows the software-service terms or the privacy guide from bundled asset HTML in a MixedWebView
 * below a titled bar, picking the page by the target extra. onCreate reads the extra, initView
 * builds and attaches the web view, and onDestroy destroys it.
 */
package com.melrara.browser.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.melrara.browser.R;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.view.TitleBarView;
import com.melrara.browser.webcore.MixedWebView;

public class AboutTermsActivity extends BaseActivity {

    @Bind(R.id.tbv_about_terms)
    TitleBarView tbv_about_terms;

    @Bind(R.id.terms_content)
    FrameLayout terms_content;
    private MixedWebView webView = null;
    private String target = null;


    @Override
    public final int getLayoutId() {
        return R.layout.activity_about_terms;
    }

    @Override
    public final void initView() {
        tbv_about_terms.setTitleBarBackListener(backListener);

        webView = new MixedWebView(this);
        webView.setVisibility(View.VISIBLE);
        // Any other or missing target loads no page and keeps the default title, yet the empty web
        // view is still added.
        if ((target != null) && (target.equals("software"))) {
            tbv_about_terms.setTitle(getString(R.string.software_service_terms));
            webView.loadUrl("file:///android_asset/page/agreement.html");
        } else if ((target != null) && (target.equals("privacy"))) {
            tbv_about_terms.setTitle(getString(R.string.privacy_guide_terms));
            webView.loadUrl("file:///android_asset/page/privacy.html");
        }
        terms_content.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that target is already set if the base class builds the
        // view during that call.
        target = getIntent().getStringExtra("target");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // webView is created in initView, so this expects initView to have run.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    public void onEvent(EventInfo event) {

    }

    /**
     * Being a field initializer, the listener exists before initView hands it to the title bar.
     */
    private TitleBarView.OnTitleBarBackListener backListener = new TitleBarView.OnTitleBarBackListener() {
        @Override
        public void onBackClick() {
            onBackPressed();
        }
    };


}
