/*
 * Loads encoded image bytes into an ImageView through Glide as a bitmap, showing resId until the
 * load finishes, with no fade-in.
 */
package com.melrara.browser.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class ImageLoadUtils {
    public static void loadImage(ImageView imageView, byte[] data, int resId) {
        Glide.with(imageView.getContext())
                .load(data)
                .asBitmap()
                .placeholder(resId)
                .dontAnimate()
                .into(imageView);
    }

}
