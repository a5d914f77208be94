/*
 * Passes image MIME types and their extensions to addMapping, listing image/jpeg twice so both jpg
 * and jpeg map to it, and gives initSubtype the prefix image/.
 */
package com.melrara.framework.mime;

/**
 * <p>功能说明：图片类型和相关扩展名实现</p>
 */
public final class ImageMimeType extends MimeType {
    public ImageMimeType(int iconRes, int nameRes) {
        super(iconRes, nameRes);
        addMapping("image/jpeg", "jpg");
        addMapping("image/jpeg", "jpeg");
        addMapping("image/png", "png");
        addMapping("image/gif", "gif");
        addMapping("image/bmp", "bmp");
        addMapping("image/webp", "webp");
        addMapping("image/tiff", "tif");
    }

    @Override
    public final void initSubtype() {
        subtype = "image/";
    }
}
