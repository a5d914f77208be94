/*
 * Shows the privacy mode's three security questions (birthday, birth city, lucky number), either
 * to store a new answer set or, in RESET, to check answers against the stored set. Answers live in
 * AppSettings as one JSON string with keys birthday, birth_city and lucky_num. initView picks the
 * visible panel from status and attaches watchers that enable submit only while all three inputs
 * are non-empty. onClick handles submit, the date picker, the skip dialog and the forget button,
 * and reports results through the callback field, which may be null. status must be set before the
 * view is built, since initView reads it once.
 */
package com.melrara.browser.activity.privacy;

import android.app.DatePickerDialog;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.view.TitleBarView;
import com.melrara.browser.view.dialog.CustomDialog;

import java.util.Calendar;

/**
 * 设置或验证隐私模式的密保问题
 */
public class SetSecretFragment extends BaseFragment {

    /**
     * Results go to the host: onSecretSaved(true) after a RESET check passes, onSecretSaved(false)
     * after SET stores answers, and onSecretReset after the user confirms the skip dialog.
     */
    public interface SecretCallback {

        void onSecretSaved(boolean isReset);

        void onSecretReset();
    }

    /**
     * SET stores new answers; RESET checks the typed answers against the stored ones, or shows the
     * forget panel when none are stored.
     */
    public enum Status {
        SET, RESET
    }

    public static SetSecretFragment newInstance() {
        return new SetSecretFragment();
    }

    @Bind(R.id.fake_status_bar) View fake_status_bar;
    @Bind(R.id.tbv_security) TitleBarView tbv_security;
    @Bind(R.id.tv_set_secret_dec) TextView tv_set_secret_dec;
    @Bind(R.id.et_lucky_num) EditText et_lucky_num;
    @Bind(R.id.tv_lucky_num_error) TextView tv_lucky_num_error;
    @Bind(R.id.et_birth_city) EditText et_birth_city;
    @Bind(R.id.tv_birth_city_error) TextView tv_birth_city_error;
    @Bind(R.id.tv_birth_day) TextView tv_birth_day;
    @Bind(R.id.tv_security_skip) TextView tv_security_skip;
    @Bind(R.id.ll_forget_secret) LinearLayout ll_forget_password;
    @Bind(R.id.sv_set_secret) ScrollView sv_set_secret;
    @Bind(R.id.btn_secret_submit) Button btn_secret_submit;

    /**
     * Read by initView to choose the panel and by the submit branch of onClick to choose between
     * storing and checking.
     */
    public Status status = Status.SET;
    SecretCallback callback;
    /**
     * These three are filled only when a RESET check passes, and initView copies the non-empty
     * ones back into the inputs when the view is built again.
     */
    private String savedBirthDay;
    private String savedBirthCity;
    private String savedLuckyNum;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_set_secret;
    }

    @Override
    public final void initView(View view) {
        applyStatusBarColor(fake_status_bar, ColorUtils.getColor(R.color.white));

        // Submit starts disabled; only the two text watchers and the date callback turn it on.
        btn_secret_submit.setEnabled(false);

        if (status == Status.RESET) {
            String privacyQuestion = AppSettings.getInstance().getPrivacyQuestion();
            // A null or empty stored question, as left by the skip dialog, leaves nothing to check
            // against, so only the forget panel is shown.
            if (TextUtils.isEmpty(privacyQuestion)) {
                ll_forget_password.setVisibility(View.VISIBLE);
                sv_set_secret.setVisibility(View.GONE);
                tbv_security.setTitle(ColorUtils.getResources().getString(R.string.privacy_forget_password));
            } else {
                ll_forget_password.setVisibility(View.GONE);
                sv_set_secret.setVisibility(View.VISIBLE);
                tbv_security.setTitle(ColorUtils.getResources().getString(R.string.privacy_reset_question_title));
                tv_set_secret_dec.setText(R.string.privacy_reset_question_dec);
                // In the checking panel the skip link is hidden, so passing the check or going
                // back are the ways out.
                tv_security_skip.setVisibility(View.GONE);
            }
        } else {
            ll_forget_password.setVisibility(View.GONE);
            sv_set_secret.setVisibility(View.VISIBLE);
            tbv_security.setTitle(ColorUtils.getResources().getString(R.string.privacy_setting_security_title));
        }
        tbv_security.setTitleBarBackListener(new TitleBarView.OnTitleBarBackListener() {
            @Override
            public void onBackClick() {
                // The title-bar back arrow goes through the activity's own back handling rather
                // than popping this fragment directly.
                getActivity().onBackPressed();
            }
        });
        // Any focus change, gained or lost, hides the error label so a previous mismatch message
        // goes away once the user touches the field.
        et_lucky_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                tv_lucky_num_error.setVisibility(View.GONE);
            }
        });
        et_lucky_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_lucky_num_error.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: birthday picked and city typed, but lucky number empty, leaves submit
                // disabled. The same three-field test also appears in the city watcher and the
                // date callback, so a change to the required fields must be made in all three
                // places.
                boolean canSubmit = !TextUtils.isEmpty(tv_birth_day.getText().toString())
                        && !TextUtils.isEmpty(et_birth_city.getText().toString())
                        && !TextUtils.isEmpty(et_lucky_num.getText().toString());
                btn_secret_submit.setEnabled(canSubmit);
            }
        });
        et_birth_city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same as the lucky-number field: any focus change clears the city error label.
                tv_birth_city_error.setVisibility(View.GONE);
            }
        });
        et_birth_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing also clears the city error label, so it only shows until the next edit.
                tv_birth_city_error.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean canSubmit = !TextUtils.isEmpty(tv_birth_day.getText().toString())
                        && !TextUtils.isEmpty(et_birth_city.getText().toString())
                        && !TextUtils.isEmpty(et_lucky_num.getText().toString());
                btn_secret_submit.setEnabled(canSubmit);
            }
        });

        // Restoring runs after the watchers are attached, so the setText calls on the city and
        // lucky-number fields fire afterTextChanged; lucky number is set last, so its watcher sees
        // all three values and re-enables submit.
        if (!TextUtils.isEmpty(savedBirthDay)) {
            tv_birth_day.setText(savedBirthDay);
        }
        if (!TextUtils.isEmpty(savedBirthCity)) {
            et_birth_city.setText(savedBirthCity);
        }
        if (!TextUtils.isEmpty(savedLuckyNum)) {
            et_lucky_num.setText(savedLuckyNum);
        }
    }

    @OnClick({R.id.btn_secret_submit, R.id.layout_birth_day, R.id.tv_security_skip, R.id.btn_forget_secret})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_secret_submit:
                // Empty-field guard repeated here even though submit is disabled while any field
                // is empty.
                if (TextUtils.isEmpty(tv_birth_day.getText().toString())
                        || TextUtils.isEmpty(et_birth_city.getText().toString())
                        || TextUtils.isEmpty(et_lucky_num.getText().toString())) {
                    return;
                }
                if (status == Status.RESET) {
                    String privacyQuestion = AppSettings.getInstance().getPrivacyQuestion();
                    // initView only shows this form in RESET when the stored string is non-empty,
                    // and that string is parsed as a JSON object holding the three answer keys.
                    JSONObject question = JSON.parseObject(privacyQuestion);
                    String birthday = question.getString("birthday");
                    String birthCity = question.getString("birth_city");
                    String luckyNum = question.getString("lucky_num");

                    // A wrong birthday is replaced by the error text in the error colour, so the
                    // field stays non-empty; picking a new date restores the normal colour.
                    if (!TextUtils.equals(birthday, tv_birth_day.getText().toString())) {
                        tv_birth_day.setTextColor(ColorUtils.getColor(R.color.privacy_question_error_text));
                        tv_birth_day.setText(R.string.privacy_question_error_text);
                    }
                    // A wrong answer clears the input and shows the error label; clearing fires
                    // the watcher, which disables submit.
                    if (!TextUtils.equals(birthCity, et_birth_city.getText().toString())) {
                        et_birth_city.setText("");
                        tv_birth_city_error.setText(R.string.privacy_question_error_text);
                        tv_birth_city_error.setVisibility(View.VISIBLE);
                        tv_birth_city_error.setTextColor(ColorUtils.getColor(R.color.privacy_question_error_text));
                    }
                    if (!TextUtils.equals(luckyNum, et_lucky_num.getText().toString())) {
                        et_lucky_num.setText("");
                        tv_lucky_num_error.setText(R.string.privacy_question_error_text);
                        tv_lucky_num_error.setVisibility(View.VISIBLE);
                        tv_lucky_num_error.setTextColor(ColorUtils.getColor(R.color.privacy_question_error_text));
                    }
                    // pass is recomputed after the fields were reset above, so any mismatch makes
                    // it false. Example: stored lucky number "7", typed "8", other answers right:
                    // the field becomes "", pass is false and submit is disabled.
                    boolean pass = TextUtils.equals(birthday, tv_birth_day.getText().toString())
                            && TextUtils.equals(birthCity, et_birth_city.getText().toString())
                            && TextUtils.equals(luckyNum, et_lucky_num.getText().toString());
                    if (pass) {
                        // Kept so initView can refill the inputs if this fragment's view is built
                        // again.
                        savedBirthDay = tv_birth_day.getText().toString();
                        savedBirthCity = et_birth_city.getText().toString();
                        savedLuckyNum = et_lucky_num.getText().toString();
                        JSONObject newQuestion = new JSONObject();
                        newQuestion.put("birthday", tv_birth_day.getText().toString());
                        newQuestion.put("birth_city", et_birth_city.getText().toString());
                        newQuestion.put("lucky_num", et_lucky_num.getText().toString());
                        // Only a passed check reaches the host; a failed one just leaves the error
                        // markings.
                        if (callback != null) {
                            callback.onSecretSaved(true);
                        }
                    }
                } else {
                    // SET overwrites any previously stored answers with the three current values.
                    JSONObject question = new JSONObject();
                    question.put("birthday", tv_birth_day.getText().toString());
                    question.put("birth_city", et_birth_city.getText().toString());
                    question.put("lucky_num", et_lucky_num.getText().toString());
                    String privacyQuestion = question.toJSONString();
                    AppSettings.getInstance().setPrivacyQuestion(privacyQuestion);

                    // The password comes from the fragment tagged "inputPasswordFragment" in the
                    // activity's support fragment manager; if no InputPasswordFragment has that
                    // tag, the privacy user is left unchanged.
                    Fragment inputPasswordFragment = getActivity().getSupportFragmentManager()
                            .findFragmentByTag("inputPasswordFragment");
                    if (inputPasswordFragment != null && inputPasswordFragment instanceof InputPasswordFragment) {
                        String password = ((InputPasswordFragment) inputPasswordFragment).password;
                        AppSettings.getInstance().setPrivacyUser(password);
                    }
                    // The host is told only after both the question and the password have been
                    // written.
                    if (callback != null) {
                        callback.onSecretSaved(false);
                    }
                }
                break;
            case R.id.layout_birth_day:
                // The calendar starts at today, so the picker opens on the current date.
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        tv_birth_day.setTextColor(ColorUtils.getColor(R.color.base_text_color));
                        // The picker's month is zero-based, hence +1, and no zero padding is
                        // added: 5 March 1990 becomes "1990-3-5". This string must equal the
                        // stored birthday exactly for a RESET check to pass.
                        tv_birth_day.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        // Setting text on this TextView triggers no watcher, so the submit state
                        // is recomputed here.
                        boolean canSubmit = !TextUtils.isEmpty(tv_birth_day.getText().toString())
                                && !TextUtils.isEmpty(et_birth_city.getText().toString())
                                && !TextUtils.isEmpty(et_lucky_num.getText().toString());
                        btn_secret_submit.setEnabled(canSubmit);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.tv_security_skip:
                // The cancel-side button only dismisses; the confirm button dismisses and then,
                // only when a callback is set, clears the stored question, notifies the host and
                // stores the password.
                CustomDialog dialog1 = new CustomDialog.Builder(getActivity())
                        .setTitle(R.string.privacy_dialog_forget_password_title)
                        .setMessage(R.string.privacy_dialog_forget_password_dec)
                        .setCancleButton(R.string.privacy_dialog_go_setting, new CustomDialog.OnDialogCancleClickListener() {
                            @Override
                            public void cancle(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .setConfirmButton(R.string.privacy_dialog_confirm, new CustomDialog.OnDialogConfirmClickListener() {
                            @Override
                            public void confirm(CustomDialog dialog) {
                                dialog.dismiss();
                                // Without a callback, confirming only closes the dialog and
                                // nothing is written.
                                if (callback != null) {
                                    // 跳过密保问题：清空已保存的问题
                                    AppSettings.getInstance().setPrivacyQuestion("");
                                    callback.onSecretReset();

                                    // Same tag lookup as in SET: the password of the
                                    // InputPasswordFragment, if present, becomes the privacy user.
                                    Fragment inputPasswordFragment = getActivity().getSupportFragmentManager()
                                            .findFragmentByTag("inputPasswordFragment");
                                    if (inputPasswordFragment != null && inputPasswordFragment instanceof InputPasswordFragment) {
                                        String password = ((InputPasswordFragment) inputPasswordFragment).password;
                                        AppSettings.getInstance().setPrivacyUser(password);
                                    }
                                }
                            }
                        })
                        .setConfirmButtonColor(ColorUtils.getColor(R.color.base_theme_color))
                        .setGravity(Gravity.CENTER)
                        .create();
                dialog1.show();

                // Tracked when the dialog is shown, whichever button is then pressed.
                EventReporter.trackEvent("lsbr_newprivate_passcd");
                break;
            case R.id.btn_forget_secret:
                // The forget button closes the whole activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, including returns from the date picker or dialogs if they pause
        // the fragment.
        EventReporter.trackEvent("lsbr_newprivate_safecd");
    }
}
