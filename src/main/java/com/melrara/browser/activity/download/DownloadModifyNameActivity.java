/*
 * Lets the user edit a downloaded file's name. The original name and an optional type label come
 * from the intent extras ORIGIN_NAME_TAG and TYPE_NAME. The cursor is placed before the extension,
 * and the confirm icon changes with whether the field is empty. Confirming a valid name posts it
 * through EventBusUtils and closes the screen; back closes it without posting.
 */
package com.melrara.browser.activity.download;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.melrara.api.utils.DisplayUtils;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.view.TitleBarView;
import com.melrara.framework.util.ToastUtils;

/**
 * 下载文件重命名页面
 */

public class DownloadModifyNameActivity extends BaseActivity {

    @Bind(R.id.tbv_setting)
    TitleBarView tbv_setting;
    @Bind(R.id.type)
    TextView mType;
    @Bind(R.id.name_title)
    TextView mNameTitle;
    @Bind(R.id.modify_name)
    EditText mEtName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_name;
    }

    @Override
    public void initView() {
        String nameText = getIntent().getStringExtra("ORIGIN_NAME_TAG");
        mEtName.setText(nameText);
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The confirm icon changes with whether the field is empty.
                tbv_setting.setConfirmImageRes(TextUtils.isEmpty(mEtName.getText()) ? R.drawable.favorite_edit_confirm : R.drawable.iv_ok);
            }
        });
        // The cursor is placed before the last dot so the extension stays to its right. For
        // "video.mp4" the index is 5, just before ".mp4". For "readme" the index is -1, so the
        // cursor goes to the end at 6.
        int endIndex = nameText.lastIndexOf(".");
        mEtName.setSelection(endIndex == -1 ? nameText.length() : endIndex);

        String typeName = getIntent().getStringExtra("TYPE_NAME");
        // With a type label, the type line is shown and the name title gets a 4dp top margin.
        // Without one, the type line is hidden.
        if (!TextUtils.isEmpty(typeName)) {
            mType.setText(getString(R.string.type_desc, typeName));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mNameTitle.getLayoutParams();
            lp.topMargin = DisplayUtils.dpToPx(4.0F);
            mNameTitle.setLayoutParams(lp);
        } else {
            mType.setVisibility(View.GONE);
        }

        tbv_setting.setTitleBarBackListener(new TitleBarView.OnTitleBarBackListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        tbv_setting.setTitleBarConfirmListener(new TitleBarView.OnTitleBarConfirmListener() {
            @Override
            public void onConfirmClick() {
                String newName = mEtName.getText().toString();
                // 防止出现../ 目录穿越式文件名
                if(TextUtils.isEmpty(newName.trim()) || newName.contains("../")){
                 ToastUtils.showToast(DownloadModifyNameActivity.this, R.string.tips_empty_filename);
                } else{
                    // Posts the untrimmed text under event code 2018, with null as the third
                    // argument, and then closes.
                    EventBusUtils.postEvent(2018, mEtName.getText().toString(), null);
                    finish();
                }
            }
        });
    }
}
