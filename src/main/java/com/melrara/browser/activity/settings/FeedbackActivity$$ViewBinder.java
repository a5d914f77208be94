/*
 * Binds the feedback screen's title bar and its content and contact fields by id into the
 * activity's fields, and nulls them in unbind. bind fails, naming the quoted field, if any id is
 * missing, and it must run before initView uses these fields.
 */
package com.melrara.browser.activity.settings;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.melrara.browser.R;
import com.melrara.browser.view.TitleBarView;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tbv_feedback, "field 'tbv_feedback'");
        target.tbv_feedback = finder.castView(view, R.id.tbv_feedback, "field 'tbv_feedback'");
        view = finder.findRequiredView(source, R.id.feedback_content, "field 'mFeedbackContent'");
        target.mFeedbackContent = finder.castView(view, R.id.feedback_content, "field 'mFeedbackContent'");
        view = finder.findRequiredView(source, R.id.feedback_contact, "field 'mFeedbackContact'");
        target.mFeedbackContact = finder.castView(view, R.id.feedback_contact, "field 'mFeedbackContact'");
    }

    @Override public void unbind(T target) {
        target.tbv_feedback = null;
        target.mFeedbackContent = null;
        target.mFeedbackContact = null;
    }
}
