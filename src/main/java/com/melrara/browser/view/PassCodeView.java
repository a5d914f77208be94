/*
 * Passcode entry field that hides the typed text and draws one background circle per allowed
 * character, with a dot filled in for each entered one. The number of slots comes from the field's
 * length filter. Each text change starts PaintLastArcAnim, whose frames store a 0 to 1 progress
 * that onDraw uses to grow the newest dot or shrink the removed one. When the text reaches full
 * length, onTextChanged runs one of two flows: with no passcode set, the code must be entered
 * twice and matching entries go to onInputFinish; with a passcode set, the entry is compared
 * against it. Mismatches clear the field, call onInputError and shake the view.
 */
package com.melrara.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.melrara.api.utils.DisplayUtils;
import com.melrara.browser.R;

import java.lang.reflect.Field;

/**
 * PassCodeView
 * Passcode input that draws each entered character as a dot inside a circle.
 */

public class PassCodeView extends AppCompatEditText {

    // Interpolated time
    private float interpolatedTime;
    // Secondary write content
    private String secondCode;
    // Write something for the first time
    private String firstCode;
    // Total Password
    private String passCode;
    // Padding
    private int mPadding = 1;
    // Background circle paint
    private Paint mPaintBackground;
    // Background circle color
    private int backgroundColor;
    // Input dot paint
    private Paint mPaintArc;
    // PaintLastArcAnim
    private PaintLastArcAnim mPaintLastArcAnim;
    // Radius
    private float radiusArc;
    // Dot color
    private int hitColor;
    // Maximum number of inputs
    private int maxLength;
    // Current text length
    private int textLength;
    // Text content size
    private int mTextSize;
    // Animation time
    private int mAnimDuration = 200;
    // add text or delete
    private boolean addText = true;
    // Input result callback
    private OnPassCodeListener onPassCodeListener;
    // Point or password
    private boolean isShadowPasswords = false;

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttr(attrs);
        initPaint();
        // Returning true marks long presses as handled, so the edit text's default long-press
        // behavior does not run.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Get properties
     */
    private void getAttr(AttributeSet attrs) {
        // Attributes are read by position in the PassCodeView styleable array; the dot radius
        // defaults to 6 dp and the animation to 200 ms.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PassCodeView);
        backgroundColor = typedArray.getColor(1, Color.WHITE);
        hitColor = typedArray.getColor(2, Color.GRAY);
        mPadding = typedArray.getDimensionPixelOffset(3, 1);
        radiusArc = typedArray.getDimension(4, DisplayUtils.dpToPx(6));
        mAnimDuration = typedArray.getInteger(0, 200);
        typedArray.recycle();
    }

    /**
     * Initialize the paint
     */
    private void initPaint() {
        // Maximum number of inputs
        maxLength = getMaxLength();
        // One animation object is restarted on every text change, and its duration comes from
        // getAttr, so getAttr must run before this.
        mPaintLastArcAnim = new PaintLastArcAnim();
        mPaintLastArcAnim.setDuration(mAnimDuration);

        // Text size
        mTextSize = DisplayUtils.dpToPx(15);
        textLength = 0;
        // Set paint properties
        mPaintBackground = new Paint();
        mPaintBackground.setAntiAlias(true);
        mPaintBackground.setStyle(Paint.Style.FILL);
        mPaintBackground.setColor(backgroundColor);

        mPaintArc = new Paint();
        mPaintArc.setAntiAlias(true);
        mPaintArc.setStyle(Paint.Style.FILL);
        mPaintArc.setColor(hitColor);
    }

    /**
     * get text height
     */
    public float getFontHeight(Paint textPaint, String text) {
        // Measures the glyph bounds of the text; these two helpers are used to center characters
        // in their slots.
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * get text width
     */
    public float getFontlength(Paint textPaint, String text) {
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    /**
     * get maximum number of input
     */
    public int getMaxLength() {
        // Falls back to 10 slots when no length filter is present or reflection fails.
        int length = 10;
        try {
            InputFilter[] inputFilters = getFilters();
            for (InputFilter filter : inputFilters) {
                Class<?> c = filter.getClass();
                // Finds the platform length filter by class name and reads its private mMax field
                // through reflection; if several length filters match, the last one wins.
                if (c.getName().equals("android.text.InputFilter$LengthFilter")) {
                    Field[] f = c.getDeclaredFields();
                    for (Field field : f) {
                        if (field.getName().equals("mMax")) {
                            field.setAccessible(true);
                            length = (Integer) field.get(filter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getMeasuredHeight() / 2;
        // Integer division makes each slot getMeasuredWidth() / maxLength wide, and x is half a
        // slot, so slot i is centered at width * i / maxLength + x. For width 600 and 6 slots the
        // centers fall at 50, 150, ..., 550.
        float x = getMeasuredWidth() / maxLength / 2;
        // The background radius is half the height minus twice the padding: height 60 and padding
        // 1 give 28.
        float radius = getMeasuredHeight() / 2 - mPadding * 2;

        // Draw the background circle
        for (int i = 0; i < maxLength; i++) {
            canvas.drawCircle(getMeasuredWidth() * i / maxLength + x, y, radius, mPaintBackground);
        }

        y = getMeasuredHeight() / 2;
        // Delete or add a string for drawing
        if (isShadowPasswords) {
            mPaintArc.setTextSize(mTextSize);
            // The current string to draw characters
            for (int i = 0; i < textLength; i++) {
                float cx = getMeasuredWidth() * i / maxLength + x;
                String text = String.valueOf(getText().toString().charAt(i));
                canvas.drawText(text, cx - getFontlength(mPaintArc, text) / 2, getFontHeight(mPaintArc, text) / 2 + y, mPaintArc);
            }
            return;
        }

        for (int i = 0; i < maxLength; i++) {
            float radius2 = 0;
            // Animate the newest circle when adding and the removed circle when deleting
            float cx = getMeasuredWidth() * i / maxLength + x;
            // When adding, slots before the last character get full dots, the last slot grows with
            // interpolatedTime, and later slots are skipped. When deleting, slots below textLength
            // stay full and slot textLength, the one just removed, shrinks from radiusArc to 0.
            // For example, going from 3 to 2 characters keeps slots 0 and 1 and shrinks slot 2.
            if (addText) {
                // Add character animation
                if (i >= textLength - 1) {
                    if (i != textLength - 1) {
                        continue;
                    }
                    // Grow the radius with the animation
                    radius2 = radiusArc * interpolatedTime;
                } else {
                    radius2 = radiusArc;
                }
            } else {
                if (i >= textLength) {
                    if (i != textLength) {
                        continue;
                    }
                    radius2 = radiusArc - interpolatedTime * radiusArc;
                } else {
                    radius2 = radiusArc;
                }
            }
            // Draw input circle
            canvas.drawCircle(cx, y, radius2, mPaintArc);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A change that fills the empty field with full-length text in one step returns early,
        // skipping both the animation and the passcode check.
        if (start == 0 && lengthBefore == 0 && lengthAfter == getMaxLength()) {
            return;
        }
        // Equal lengths, as in a same-length replacement, count as adding.
        addText = text.toString().length() - textLength >= 0 ? true : false;
        textLength = text.toString().length();
        if (textLength <= getMaxLength()) {
            // mPaintLastArcAnim is created only in initPaint, so the null branch covers text
            // changes that arrive before that and redraws without animating.
            if (mPaintLastArcAnim != null) {
                // Clearing first cancels any running animation, including a pending shake, so each
                // change restarts the progress from 0.
                clearAnimation();
                startAnimation(mPaintLastArcAnim);
            } else {
                invalidate();
            }
            // The flows below run only when the length exactly equals the slot count.
            if (textLength == getMaxLength()) {
                // No passcode to check against: set a new one
                if (TextUtils.isEmpty(passCode)) {
                    // With no passcode to verify against, a new one is set by entering it twice.
                    if (TextUtils.isEmpty(firstCode)) {
                        // Enter for the first time
                        firstCode = getText().toString();
                        if (onPassCodeListener != null) {
                            onPassCodeListener.onInputFirstComplete();
                        }
                        // Clearing the field triggers a nested onTextChanged with length 0, which
                        // resets textLength to 0 and animates only slot 0 shrinking; the other
                        // dots disappear at once.
                        setText("");
                        return;
                    }
                    // Enter for the second time
                    secondCode = getText().toString();
                    // On a mismatch both stored entries are dropped, so the user starts again from
                    // the first entry.
                    if (!TextUtils.equals(secondCode, firstCode)) {
                        // Two passwords are not the same
                        setText("");
                        firstCode = null;
                        secondCode = null;
                        // Pass input error
                        if (onPassCodeListener != null) {
                            onPassCodeListener.onInputError();
                        }
                        // Shake animation
                        Animation animation = new TranslateAnimation(0, 10, 0, 0);
                        // A 10 px horizontal translation cycled 5 times over 500 ms produces the
                        // shake.
                        animation.setInterpolator(new CycleInterpolator(5));
                        animation.setDuration(500);
                        setAnimation(animation);
                        return;
                    }
                    // Both entries match
                    secondCode = getText().toString();
                    // The stored entries are cleared only when a listener is set, and in this
                    // branch the field keeps the full text.
                    if (onPassCodeListener != null) {
                        onPassCodeListener.onInputFinish(secondCode);
                        firstCode = null;
                        secondCode = null;
                    }
                } else {
                    // Verification password
                    secondCode = getText().toString();
                    // Verification compares the whole entry with passCode; on success the field is
                    // cleared only when a listener exists.
                    if (TextUtils.equals(secondCode, passCode)) {
                        // correct
                        if (onPassCodeListener != null) {
                            onPassCodeListener.onInputFinish(secondCode);
                            secondCode = null;
                            setText("");
                        }
                    } else {
                        // error
                        setText("");
                        secondCode = null;
                        if (onPassCodeListener != null) {
                            onPassCodeListener.onInputError();
                        }
                        // Shake animation
                        Animation animation = new TranslateAnimation(0, 10, 0, 0);
                        animation.setInterpolator(new CycleInterpolator(5));
                        animation.setDuration(500);
                        setAnimation(animation);
                    }
                }
            }
        }
    }

    /**
     * reset
     */
    public void reset() {
        // Emptying passCode sends the next full entry into the set-new-passcode flow, and emptying
        // firstCode makes that entry count as the first of the two.
        setText("");
        passCode = "";
        secondCode = "";
        firstCode = "";
    }

    /**
     * Pass verification callback
     */
    public void setOnPassCodeListener(OnPassCodeListener onPassCodeListener) {
        this.onPassCodeListener = onPassCodeListener;
    }

    /**
     * Check the pass code
     */
    public void setPassword(String passcode) {
        // A non-empty value switches full entries to verification against it; null or empty keeps
        // the two-entry setup flow.
        this.passCode = passcode;
    }

    /**
     * Stores each frame's interpolated progress, 0 to 1, in the outer view and requests a redraw,
     * which is how onDraw animates the dot radius.
     */
    class PaintLastArcAnim extends Animation {

        private PaintLastArcAnim() {
        }

        @Override
        protected void applyTransformation(float ti, Transformation t) {
            super.applyTransformation(ti, t);
            PassCodeView.this.interpolatedTime = ti;
            postInvalidate();
        }
    }

    public interface OnPassCodeListener {

        /**
         * The first entry
         */
        void onInputFirstComplete();

        /**
         * After the completion of entry, check the parity and then call this method
         * @param passCode What you enter
         */
        void onInputFinish(String passCode);

        /**
         * Password error or the two entries are not consistent
         */
        void onInputError();
    }
}
