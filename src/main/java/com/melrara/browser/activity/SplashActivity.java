/*
 * Shows either a first-run agreement or an animated logo, then hands over to BrowserActivity.
 * onCreate picks the branch from AppSettings.isFirstOpen(). When it is false, the agreement layout
 * is shown with links to the terms screens, and the enter button stores key_first_open before
 * switching to the logo. playSplashAnimation animates the logo only while GlobalConfig.splashShow
 * is false, then sets that flag. enterBrowser starts the browser and finishes this activity when
 * the animation ends or is cancelled.
 */
package com.melrara.browser.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.api.utils.PrefUtils;
import com.melrara.browser.GlobalConfig;
import com.melrara.browser.R;
import com.melrara.browser.activity.settings.AboutTermsActivity;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.view.AutoLinkStyleTextView;

public class SplashActivity extends BaseActivity {

    @Bind(R.id.iv_splash_start)
    ImageView iv_splash;
    @Bind(R.id.splash_text_clickable)
    AutoLinkStyleTextView mSplashTextClickable;
    @Bind(R.id.splash_btn)
    Button mEnterButton;
    @Bind(R.id.splash_first_enter)
    ViewGroup firstAgreementLayout;
    @Bind(R.id.splash_first_content)
    TextView mFirstContent;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public final void initView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSettings.getInstance().isFirstOpen()) {
            EventReporter.trackEvent("lsbr_welcome_expo");
            iv_splash.setVisibility(View.GONE);
            firstAgreementLayout.setVisibility(View.VISIBLE);
            mFirstContent.setText(ColorUtils.getString(R.string.first_open_first_content, ColorUtils.getResources()
                    .getString(R.string.app_name)));
            // Position 0 of the clickable text opens the terms screen with target software, and
            // position 1 opens it with target privacy; other positions do nothing.
            mSplashTextClickable.setOnClickCallBack(new AutoLinkStyleTextView.ClickCallBack() {
                @Override
                public void onClick(int position) {
                    if (position == 0) {
                        Intent intent = new Intent(SplashActivity.this, AboutTermsActivity.class);
                        intent.putExtra("target", "software");
                        startActivity(intent);
                    } else if (position == 1) {
                        Intent intent = new Intent(SplashActivity.this, AboutTermsActivity.class);
                        intent.putExtra("target", "privacy");
                        startActivity(intent);
                    }
                }
            });
        } else {
            firstAgreementLayout.setVisibility(View.GONE);
            iv_splash.setVisibility(View.VISIBLE);
            playSplashAnimation();
        }
    }

    @SuppressWarnings("all")
    private void playSplashAnimation() {
        // Once the splash has played, later calls skip the animation and go straight to the
        // browser.
        if (GlobalConfig.splashShow) {
            enterBrowser();
        } else {
            iv_splash.setAlpha(0.0f);
            int offset = 0;
            // The status bar height is added unless the app is fullscreen with no navigation bar.
            if (!AppSettings.getInstance().isFullscreen() || DisplayUtils.hasNavigationBar(this)) {
                offset = DisplayUtils.getStatusBarHeight();
            }
            int top = offset + ColorUtils.getResources().getDimensionPixelOffset(R.dimen.home_logo_margin_top);
            // The logo moves from a third of the screen height to top. E.g. a 63 px status bar and
            // a 200 px margin give a top of 263, and a 2400 px screen starts the logo at 800.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_splash, "translationY", DisplayUtils.getScreenHeight() / 3, top);
            ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(iv_splash, "alpha", 0.0f, 1.0f);
            // The logo shrinks to 76 percent, anchored at its top edge and, horizontally, at half
            // of dp_100.
            float scale = (float) 76 / 100;
            PropertyValuesHolder pvXs = PropertyValuesHolder.ofFloat("scaleX", 1.0f, scale);
            PropertyValuesHolder pvYs = PropertyValuesHolder.ofFloat("scaleY", 1.0f, scale);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder
                    (iv_splash, pvXs, pvYs);
            iv_splash.setPivotY(0f);
            iv_splash.setPivotX(ColorUtils.getResources().getDimension(R.dimen.dp_100) / 2);
            AnimatorSet animatorSet = new AnimatorSet();
            // All three animations run together: they start after 100 ms and last 400 ms at a
            // linear rate.
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.play(objectAnimator).with(alphaObjectAnimator).with(objectAnimator2);
            animatorSet.setStartDelay(100);
            animatorSet.setDuration(400);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                // Animator calls onAnimationEnd after onAnimationCancel too, so enterBrowser can
                // run twice; its isFinishing check keeps the second call from opening another
                // browser.
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    enterBrowser();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    enterBrowser();

                }
            });
            animatorSet.start();
        }
        // Set on both branches, so the animation plays at most once while GlobalConfig keeps this
        // value.
        GlobalConfig.splashShow = true;
    }

    private void enterBrowser() {
        // finish() makes isFinishing true, so only the first call starts BrowserActivity.
        if (!isFinishing()) {
            Intent intent = new Intent(SplashActivity.this, BrowserActivity.class);
            startActivity(intent);
            finish();
            // A fade in and fade out replaces the default transition for this switch.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @OnClick(R.id.splash_btn)
    public void onClick(View view) {
        if (view.getId() == R.id.splash_btn) {
            // The flag is stored only when isFirstOpen() is false; after that the agreement is
            // hidden and the logo animation starts as on a normal launch.
            if (!AppSettings.getInstance().isFirstOpen()) {
                PrefUtils.put("key_first_open", Boolean.TRUE);
            }
            firstAgreementLayout.setVisibility(View.GONE);
            iv_splash.setVisibility(View.VISIBLE);
            playSplashAnimation();
        }
    }
}
