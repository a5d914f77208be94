/*
 * Maps nine video extensions to MIME types through addMapping and sets the prefix video/ in
 * initSubtype; m3u8 goes under application/x-mpegURL, which lies outside that prefix.
 */
package com.melrara.framework.mime;

/**
 * <p>功能说明：视频类型和相关扩展名实现</p>
 */
public final class VideoMimeType extends MimeType {
    public VideoMimeType(int iconRes, int nameRes) {
        super(iconRes, nameRes);
        addMapping("video/mp4", "mp4");
        addMapping("video/3gpp", "3gp");
        addMapping("video/webm", "webm");
        addMapping("video/x-matroska", "mkv");
        addMapping("video/x-msvideo", "avi");
        addMapping("video/x-flv", "flv");
        addMapping("video/quicktime", "mov");
        addMapping("video/mpeg", "mpg");
        addMapping("application/x-mpegURL", "m3u8");
    }

    @Override
    public final void initSubtype() {
        subtype = "video/";
    }
}
