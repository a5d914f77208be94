/*
 * Edits a favorite's title and URL. The Intent supplies title, url and pos, and confirming returns
 * the trimmed title and URL with the same pos as RESULT_OK data, while back sets RESULT_CANCELED
 * and closes. fieldWatcher, attached to both editors, swaps the confirm icon depending on whether
 * both fields have text; the real validation happens only on confirm.
 */
package com.melrara.browser.activity.bookmark;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.elbebex.webviewsdk.webview_compats.UrlUtils;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.utils.KeyboardUtils;
import com.melrara.framework.util.ToastUtils;

public class FavoriteEditActivity extends BaseActivity {


    @Bind(R.id.favorite_edit_confirm_image) ImageView mConfirmImage;
    @Bind(R.id.favorite_edit_title) EditText mEditTitle;
    @Bind(R.id.favorite_edit_url) EditText mEditUrl;
    /**
     * Index handed in as the "pos" extra, -1 when absent, and returned unchanged with the
     * confirmed result.
     */
    private int position;

    @Override
    public final int getLayoutId() {
        return R.layout.favorite_edit_layout;
    }

    @Override
    public final void initView() {
        Intent intent = getIntent();
        mEditTitle.setText(intent.getStringExtra("title"));
        mEditTitle.setSelection(mEditTitle.getText().length());
        mEditUrl.setText(intent.getStringExtra("url"));
        position = intent.getIntExtra("pos", -1);
        // Watchers are added after the initial setText calls, so loading the extras does not run
        // fieldWatcher; the icon first updates on the user's first edit.
        mEditUrl.addTextChangedListener(fieldWatcher);

        mEditTitle.setFocusable(true);
        mEditTitle.setFocusableInTouchMode(true);
        // The title gets focus and the keyboard opens at once, with the cursor at the end from the
        // setSelection above.
        mEditTitle.requestFocus();
        mEditTitle.addTextChangedListener(fieldWatcher);
        KeyboardUtils.showKeyboard(mEditTitle);
    }

    @OnClick({R.id.favorite_edit_back, R.id.favorite_edit_confirm, R.id.favorite_edit_title_wrapper, R.id.favorite_edit_url_wrapper, R.id.favorite_edit_activity_wrapper})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.favorite_edit_title_wrapper:
                // Tapping around a field opens the keyboard and moves the cursor to the end of
                // that field's text.
                KeyboardUtils.showKeyboard(view);
                mEditTitle.setSelection(mEditTitle.getText().length());
                mEditTitle.requestFocus();
                break;
            case R.id.favorite_edit_url_wrapper:
                KeyboardUtils.showKeyboard(view);
                mEditUrl.setSelection(mEditUrl.getText().length());
                mEditUrl.requestFocus();
                break;
            case R.id.favorite_edit_back:
                setResult(RESULT_CANCELED, null);
                onBackPressed();
                finish();

                break;
            case R.id.favorite_edit_confirm:
                // Validation order: a title that is empty after trimming is rejected first, then
                // an empty or invalid URL. Either way a toast explains and the screen stays open;
                // a title of "  " fails before the URL is checked.
                if (TextUtils.isEmpty(mEditTitle.getText().toString().trim())) {
                    ToastUtils.showToast(getApplicationContext(), R.string.favorite_history_favorite_edit_title_intput_tip);
                    return;
                }
                String url = mEditUrl.getText().toString().trim();
                if (TextUtils.isEmpty(url) || !UrlUtils.isValidUrl(url)) {
                    ToastUtils.showToast(getApplicationContext(), R.string.favorite_history_favorite_edit_url_input_tip);
                    return;
                }

                Intent data = new Intent();
                // Both values are sent trimmed, matching what was validated.
                data.putExtra("title", mEditTitle.getText().toString().trim());
                data.putExtra("url", mEditUrl.getText().toString().trim());
                data.putExtra("pos", position);
                setResult(RESULT_OK, data);
                this.finish();
                break;
            case R.id.favorite_edit_activity_wrapper:
                // Taps on the background outside the fields close the keyboard.
                KeyboardUtils.hideKeyboard(view);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen here, and the event is still passed on to super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    TextWatcher fieldWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads both editors on every change, whichever one fired. Either field empty after
            // trimming shows favorite_edit_confirm, and both filled show iv_ok. Emptiness is the
            // only test, so iv_ok can show for a URL that confirm will still reject.
            if (TextUtils.isEmpty(mEditTitle.getText().toString().trim()) || TextUtils.isEmpty(mEditUrl.getText().toString().trim())) {
                mConfirmImage.setImageResource(R.drawable.favorite_edit_confirm);
            } else {
                mConfirmImage.setImageResource(R.drawable.iv_ok);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, including returns from the background.
        EventReporter.trackEvent("lsbr_editadd_expo");
    }
}
