/*
 * Shows a recommendation icon in a frame that holds an image view and a text view, both filling
 * the frame; loadIcon shows one and hides the other. If the item names an asset under HOME_ICON
 * that exists, Glide loads it into the image view. Otherwise the text view shows a one-letter tile
 * from the item's title on a background picked from its icon resource, or a default browser
 * drawable is used when the item has no color. Attributes set the letter's size and color.
 */
package com.melrara.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrara.api.utils.AssetUtils;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.R;
import com.melrara.browser.activity.recommend.RecommendIconPicker;
import com.melrara.browser.bean.RecommendItem;

import java.io.File;

/**
 * RecommendImageView
 * 推荐图片
 */
public class RecommendImageView extends FrameLayout {

    private int textColor;
    private int textSize;
    private ImageView mImageView;
    private TextView mTextView;
    public final static String HOME_ICON = "home_conf/app";

    public RecommendImageView(Context context) {
        this(context, null);
    }

    public RecommendImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the view to be created with an Activity context.
        DisplayUtils.adaptWidth((Activity) context, BrowserApp.getInstance());
        // getAttr must run before initView, because initView applies textSize and textColor to the
        // new text view.
        getAttr(attrs);
        initView();
    }

    /**
     * 参数
     */
    private void getAttr(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RecommendImageView);
        // The letter size defaults to 15 dp and the color to opaque white.
        textSize = ta.getDimensionPixelOffset(1,
                DisplayUtils.dpToPx(15));
        textColor = ta.getColor(0, 0xFFFFFFFF);
        ta.recycle();
    }

    /**
     * 添加自定义view
     */
    private void showCustomView(RecommendItem item) {
        mImageView.setVisibility(GONE);
        mTextView.setVisibility(VISIBLE);
        // Shows the title's first character. An empty title shows no character.
        String title = item.getTitle();
        mTextView.setText(TextUtils.isEmpty(title) ? "" : title.substring(0,1));
        // A color of 0 means the item has no tile color, so the default browser drawable replaces
        // the letter.
        if(item.getColor() != 0){
            mTextView.setTextColor(item.getColor());
            int background = RecommendIconPicker.getBackgroundRes(item.getIconRes());
            mTextView.setBackgroundResource(background);
        }else {
            mTextView.setVisibility(GONE);
            mImageView.setVisibility(VISIBLE);
            mImageView.setImageResource(R.drawable.app_web_browser);
        }
    }

    /**
     * 初始化View
     */
    public void initView() {
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int padding = DisplayUtils.dpToPx(2);
        mImageView.setPadding(padding, padding, padding, padding);
        // The image view is added first, so the text view sits above it; both fill the frame with
        // a 2 dp inset.
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextView = new TextView(getContext());
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setLines(1);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTextView.setTextColor(textColor);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.leftMargin = params.topMargin = params.rightMargin = params.bottomMargin = padding;
        addView(mTextView, params);
    }

    /**
     * 加载图片
     */
    public void loadIcon(RecommendItem item) {

        // A null item leaves the current views unchanged.
        if(item == null){
            return;
        }

        // The asset is used only when the name is non-empty and AssetUtils accepts it under
        // HOME_ICON; otherwise the item falls back to the letter tile.
        if(!TextUtils.isEmpty(item.getIcon()) && AssetUtils.isValidAsset(HOME_ICON,item.getIcon())){
            mTextView.setVisibility(GONE);
            mImageView.setVisibility(VISIBLE);
            Glide.with(getContext())
                    .load("file:///android_asset/"+HOME_ICON + File.separator +item.getIcon())
                    .dontAnimate()
                    .into(mImageView);
        }else {
            showCustomView(item);
        }
    }
}
