/*
 * Draws a pulsing halo animation: a core circle with an optional centered bitmap, surrounded by
 * concentric circles that grow outward while fading. The alpha and width of each circle are kept
 * in two parallel lists. On every frame onDraw advances each entry by one step, appends a new
 * circle once the newest has grown far enough, and drops the oldest when the list gets long. The
 * animation loops because onDraw calls invalidate while diffusing, and invalidate is overridden to
 * redraw only while the window has focus. start and stop toggle the loop, and stop also resets the
 * circles to a single fresh one.
 */
package com.melrara.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melrara.browser.R;

import java.util.ArrayList;
import java.util.List;

public class DiffuseView extends View {

    private int mColor;//lighting color
    private int mCoreColor = getResources().getColor(android.R.color.transparent);//core color
    private int mDiffuseWidth;//lighting width
    private float mCoreRadius;//core radius
    private int mDiffuseSpeed;
    private Integer mMaxWidth;//max lighting width
    private Bitmap mBitmap;
    private boolean mIsDiffuse = false;//is diffuse
    private Paint mPaint;
    /**
     * Parallel to mWidths: index i holds the alpha of circle i, and both lists are always changed
     * together so they stay the same length.
     */
    private List<Integer> mAlphas = new ArrayList<>();
    private List<Integer> mWidths = new ArrayList<>();
    private boolean mIsRing = false;
    private RectF mOvalInsideRec;
    private Paint mSpacePaint;
    private float mOvalScale = 0.5f;
    /**
     * Thickness of each ring in ring mode, copied from mDiffuseWidth once in the constructor, so
     * later setDiffuseWidth calls do not change it.
     */
    private int mRingWidth;
    private int mSpaceColor;

    public DiffuseView(Context context) {
        this(context, null);

    }

    public DiffuseView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DiffuseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mColor = getResources().getColor(R.color.colorAccent);
        mCoreRadius = 150;
        mDiffuseWidth = 3;
        mMaxWidth = 255;
        mDiffuseSpeed = 5;
        mSpaceColor = getResources().getColor(R.color.white);

        // Attributes are read by position in the DiffuseView styleable array, and each falls back
        // to the default assigned just above.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DiffuseView, defStyleAttr, 0);
        mColor = typedArray.getColor(0, mColor);
        mCoreColor = typedArray.getColor(1, mCoreColor);
        mCoreRadius = typedArray.getDimension(3, mCoreRadius);
        mDiffuseWidth = typedArray.getDimensionPixelOffset(7, mDiffuseWidth);
        mMaxWidth = typedArray.getDimensionPixelOffset(5, mMaxWidth);
        mDiffuseSpeed = typedArray.getInt(6, mDiffuseSpeed);
        mIsRing = typedArray.getBoolean(4, mIsRing);
        mRingWidth = mDiffuseWidth;

        int resourceId = typedArray.getResourceId(2, -1);
        if (resourceId != -1) {
            mBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        }
        // init must run after mIsRing is read, because it creates mOvalInsideRec and mSpacePaint
        // only when ring mode is on, and onDraw uses mSpacePaint only in that mode.
        init();
        typedArray.recycle();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Seeds the first circle at full opacity and zero width, so onDraw always has a newest
        // entry to inspect.
        mAlphas.add(255);
        mWidths.add(0);

        if (mIsRing) {
            mOvalInsideRec = new RectF();
            mSpacePaint = new Paint();
            mSpacePaint.setColor(mSpaceColor);
            mSpacePaint.setAntiAlias(true);
        }
    }

    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (null == bitmap) {
            return null;
        }
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap bmpRet = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
            return bmpRet;
        } else {
            return bmpRet;
        }
    }

    @Override
    public void invalidate() {
        // Skips redraws while the window lacks focus, which pauses the self-repeating onDraw loop
        // until onWindowFocusChanged resumes it.
        if (hasWindowFocus()) {
            super.invalidate();
        }
    }

    /**
     * @return is diffuse
     */
    public boolean isDiffuse() {
        return mIsDiffuse;
    }

    @Override
    public void onDraw(Canvas canvas) {
        mPaint.setColor(mColor);
        for (int i = 0; i < mAlphas.size(); i++) {
            Integer alpha = mAlphas.get(i);
            mPaint.setAlpha(alpha);
            Integer width = mWidths.get(i);

            // Ring mode draws a filled disk, then paints a smaller disk of the space color over
            // it, leaving a band mRingWidth thick; the outer radius grows by only half the width,
            // using integer division.
            if (mIsRing) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, mCoreRadius + width / 2, mPaint);
                if (mIsRing) {
                    canvas.drawCircle(getWidth() / 2, getHeight() / 2, mCoreRadius + width / 2 - mRingWidth, mSpacePaint);
                }
            } else {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, mCoreRadius + width, mPaint);
            }
            // Each frame lowers alpha by mDiffuseSpeed, floored at 1, and widens the circle by
            // mDiffuseSpeed until its width reaches mMaxWidth. With speed 5 and max 255, alpha
            // goes 255, 250, ..., 5, then stays at 1, and width stops at 255 after 51 frames.
            if (alpha > 0 && width < mMaxWidth) {
                mAlphas.set(i, alpha - mDiffuseSpeed > 0 ? alpha - mDiffuseSpeed : 1);
                mWidths.set(i, width + mDiffuseSpeed);
            }

        }
        // A new circle starts once the newest has grown to the integer quotient mMaxWidth /
        // mDiffuseWidth: with the defaults 255 / 3 = 85, which takes 17 frames at speed 5.
        if (mWidths.get(mWidths.size() - 1) >= (mMaxWidth / mDiffuseWidth)) {
            mAlphas.add(255);
            mWidths.add(0);
        }
        // When the list reaches 10 entries the oldest is dropped in the same frame, so at most 9
        // circles are drawn.
        if (mWidths.size() >= 10) {
            mWidths.remove(0);
            mAlphas.remove(0);
        }
        // Restores full alpha before the core color is set; setColor then applies the core color's
        // own alpha.
        mPaint.setAlpha(255);
        //draw core circle
        mPaint.setColor(mCoreColor);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mCoreRadius, mPaint);

        //draw center image
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, getWidth() / 2 - mBitmap.getWidth() / 2, getHeight() / 2 - mBitmap.getHeight() / 2, mPaint);
        }
        // Requesting another frame from inside onDraw is what keeps the animation running while
        // mIsDiffuse is true.
        if (mIsDiffuse) {
            invalidate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining focus restarts the redraw loop that invalidate held back while the window was
        // unfocused.
        if (hasWindowFocus) {
            invalidate();
        }
    }

    /**
     * This and the following setters only store the value, which shows up on the next frame drawn.
     */
    public void setColor(int color) {
        this.mColor = color;
    }

    public void setCoreColor(int color) {
        this.mCoreColor = color;
    }

    /**
     *
     * @param imgRid core image
     */
    public void setCoreImage(int imgRid) {
        mBitmap = BitmapFactory.decodeResource(getResources(), imgRid);
    }

    /**
     *
     * @param radius core circle radius
     */
    public void setCoreRadius(int radius) {
        this.mCoreRadius = radius;
    }

    public void setDiffuseSpeed(int diffuseSpeed) {
        this.mDiffuseSpeed = diffuseSpeed;
    }

    /**
     *
     * @param diffuseWidth lighting width
     */
    public void setDiffuseWidth(int diffuseWidth) {
        this.mDiffuseWidth = diffuseWidth;
    }

    /**
     *
     * @param maxWidth max lighting width
     */
    public void setMaxWidth(int maxWidth) {
        this.mMaxWidth = maxWidth;
    }

    /**
     * open
     */
    public void start() {
        mIsDiffuse = true;
        invalidate();
    }
    /**
     * close
     */
    public void stop() {
        this.mIsDiffuse = false;
        // Clears all circles and seeds one at full opacity and zero width, as init does, so the
        // next start begins from a single pulse.
        mWidths.clear();
        mAlphas.clear();
        mAlphas.add(255);
        mWidths.add(0);
        invalidate();
    }
}
