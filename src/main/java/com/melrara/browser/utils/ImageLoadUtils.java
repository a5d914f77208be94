package com.melrara.browser.utils;

import android.widget.ImageView;

import com.bumptech.glide.g_2;

public final class ImageLoadUtils {
    public static void loadImage(ImageView imageView, byte[] data, int resId) {
        // The chain starts from the view's context, so imageView must not be null.
        g_2.b(imageView.getContext())
                .a(data)
                .f()
                .a(resId)
                .a()
                .a(imageView);
    }

}
