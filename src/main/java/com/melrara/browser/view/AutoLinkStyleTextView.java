/*
 * Turns the underlined spans of the view's initial text into clickable spans once, in the
 * constructor. All the spans share a single callback field and each passes its own index. Text set
 * later is not processed, and text without spans is left as it is. The callback can be set or
 * replaced at any time, because each span reads the field only when it is tapped.
 */
package com.melrara.browser.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A text view whose underlined parts of the text from its layout (&lt;u&gt; in the string
 * resource) become links. A tap on a link calls the callback with the link's position, counted from
 * 0 in the order of the text.
 */
public class AutoLinkStyleTextView extends TextView {

    private ClickCallBack clickCallBack;

    public AutoLinkStyleTextView(Context context) {
        this(context, null);
    }

    public AutoLinkStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CharSequence text = getText();
        if (text instanceof Spanned) {
            final SpannableString spannable = new SpannableString(text);
            UnderlineSpan[] underlines = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);
            // getSpans gives no order, so the spans are sorted by start offset to make index 0 the
            // first underline in the text. For example, "Read <u>Terms</u> and <u>Privacy</u>"
            // gives Terms 0 and Privacy 1.
            Arrays.sort(underlines, new Comparator<UnderlineSpan>() {
                @Override
                public int compare(UnderlineSpan a, UnderlineSpan b) {
                    return spannable.getSpanStart(a) - spannable.getSpanStart(b);
                }
            });
            for (int i = 0; i < underlines.length; i++) {
                final int position = i;
                int start = spannable.getSpanStart(underlines[i]);
                int end = spannable.getSpanEnd(underlines[i]);
                // The underline is removed, so the link takes its look from the ClickableSpan's
                // default style.
                spannable.removeSpan(underlines[i]);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (clickCallBack != null) {
                            clickCallBack.onClick(position);
                        }
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(spannable);
            // LinkMovementMethod is what sends taps on the text to the clickable spans.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setOnClickCallBack(ClickCallBack callBack) {
        clickCallBack = callBack;
    }

    public interface ClickCallBack {
        void onClick(int position);
    }
}
