/*
 * Binds the description screen's title bar and mail text view by id into the activity's fields,
 * and nulls both in unbind. A missing id makes bind fail, naming the quoted field.
 */
package com.melrara.browser.activity.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melrara.browser.R;
import com.melrara.browser.view.TitleBarView;

public class DescriptionActivity$$ViewBinder<T extends DescriptionActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tbv_description, "field 'titleBarView'");
        target.titleBarView = finder.castView(view, R.id.tbv_description, "field 'titleBarView'");
        view = finder.findRequiredView(source, R.id.description_mail, "field 'mMail'");
        target.mMail = finder.castView(view, R.id.description_mail, "field 'mMail'");
    }

    @Override public void unbind(T target) {
        target.titleBarView = null;
        target.mMail = null;
    }
}
