/*
 * Passes audio MIME types to addMapping with one extension each, from audio/mpeg for mp3 to
 * audio/midi for mid, and gives initSubtype the prefix audio/.
 */
package com.melrara.framework.mime;

/**
 * <p>功能说明：音频类型和相关扩展名实现</p>
 */
public final class MusicMimeType extends MimeType {
    public MusicMimeType(int iconRes, int nameRes) {
        super(iconRes, nameRes);
        addMapping("audio/mpeg", "mp3");
        addMapping("audio/mp4", "m4a");
        addMapping("audio/aac", "aac");
        addMapping("audio/ogg", "ogg");
        addMapping("audio/x-wav", "wav");
        addMapping("audio/flac", "flac");
        addMapping("audio/amr", "amr");
        addMapping("audio/midi", "mid");
    }

    @Override
    public final void initSubtype() {
        subtype = "audio/";
    }
}
