/*
 * Collects feedback text plus contact text and submits both through a ServerRequestTask. A watcher
 * on the content field attaches the confirm listener only while the content is non-blank, so
 * confirm does nothing until the user types. isSubmitting then blocks repeat sends until the
 * callback reports. Success closes the screen; failure allows another try.
 */
package com.melrara.browser.activity.settings;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;

import com.elbebex.core.compression.ResultCallback;
import com.bluefay.widget.ToastHelper;
import com.elbebex.core.network.ServerRequestTask;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.view.TitleBarView;

public class FeedbackActivity extends BaseActivity {

    @Bind(R.id.tbv_feedback)
    TitleBarView tbv_feedback;
    @Bind(R.id.feedback_content)
    EditText mFeedbackContent;
    @Bind(R.id.feedback_contact)
    EditText mFeedbackContact;

    /**
     * Set just before the task starts and cleared only on failure. On success the activity
     * finishes, so the flag never needs resetting.
     */
    private boolean isSubmitting = false;
    private TitleBarView.OnTitleBarConfirmListener confirmListener = new TitleBarView.OnTitleBarConfirmListener() {
        @Override
        public void onConfirmClick() {
            if (!isSubmitting) {
                // The keyboard is hidden before sending. Only the content is trimmed; the contact
                // goes as typed. The third task argument is the string "1".
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mFeedbackContent.getWindowToken(), 0);
                String content = mFeedbackContent.getText().toString().trim();
                String contact = mFeedbackContact.getText().toString();
                isSubmitting = true;
                new ServerRequestTask(sendCallback).execute(content, contact, 1 + "");
            }
        }
    };

    private TitleBarView.OnTitleBarBackListener backListener = new TitleBarView.OnTitleBarBackListener() {
        @Override
        public void onBackClick() {
            FeedbackActivity.this.onBackPressed();
        }
    };
    private ResultCallback sendCallback = new ResultCallback() {

        @Override
        public void onResult(int i, Object obj) {
            if (i == 1) {
                ToastHelper.show(R.string.feedback_send_ok);
                finish();
            } else {
                ToastHelper.show(R.string.feedback_send_failed);
                isSubmitting = false;
            }
        }
    };

    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                EditText et = mFeedbackContent;
                // True when the field exists and holds text other than whitespace (the trimmed
                // content is what is sent).
                boolean isEmpty =
                        et != null && !TextUtils.isEmpty(et.getText().toString().trim());
                setConfirmEnabled(isEmpty);
            } catch (Exception ignored) {
            }
        }
    };

    @Override
    public final int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public final void initView() {
        // No confirm listener is attached here. It is set only once the watcher sees non-blank
        // content, so confirm is inert on first display.
        tbv_feedback.setTitleBarBackListener(backListener);
        mFeedbackContent.addTextChangedListener(contentWatcher);
    }

    /**
     * Colour and listener always change together: enabling installs confirmListener with the
     * active colour, while disabling removes it and greys the text. Clearing the field therefore
     * also disables submission.
     */
    private void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            tbv_feedback.setConfirmTextColor(getResources().getColor(R.color.favorite_history_tab_strip));
            tbv_feedback.setTitleBarConfirmListener(confirmListener);
        } else {
            tbv_feedback.setConfirmTextColor(getResources().getColor(R.color.menu_text_disable_color));
            tbv_feedback.setTitleBarConfirmListener(null);
        }
    }


    @Override
    public void onEvent(EventInfo event) {

    }

    @Override
    public void onDestroy() {
        // The two title-bar listeners and the watcher are dropped before the base class's own
        // teardown runs.
        confirmListener = null;
        backListener = null;
        contentWatcher = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
