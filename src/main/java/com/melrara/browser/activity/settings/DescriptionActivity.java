/*
 * Shows a description screen whose back button closes it and whose mail line opens a mail app
 * addressed to the address it displays.
 */
package com.melrara.browser.activity.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.melrara.browser.R;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.view.TitleBarView;
import com.melrara.framework.util.ActivityStats;
import com.melrara.framework.util.ToastUtils;

public class DescriptionActivity extends BaseActivity {

    @Bind(R.id.tbv_description) TitleBarView titleBarView;
    @Bind(R.id.description_mail) TextView mMail;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_description;
    }

    @Override
    public final void initView() {
        titleBarView.setDriverVisibility(false);
        titleBarView.setTitleBarBackListener(new TitleBarView.OnTitleBarBackListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        // The address is passed as the format argument of the string resource. It must be kept
        // identical by hand to the one in the mailto URI below.
        mMail.setText(getString(R.string.description_mail, "contact@mail.example"));
        mMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI matches only mail-capable apps. When none is
                // installed, startActivity throws, and the catch turns that into a failure toast
                // instead of a crash.
                try {
                    Uri uri = Uri.parse("mailto:contact@mail.example");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(getApplicationContext(), R.string.description_mail_open_fail);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with ActivityStats happens only after super.onCreate has returned.
        ActivityStats.register(this);
    }
}
