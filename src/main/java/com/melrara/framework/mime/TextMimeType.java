/*
 * Maps txt, xml, css and json to MIME types through addMapping; json goes under application/json,
 * outside the text/ prefix that initSubtype sets.
 */
package com.melrara.framework.mime;

/**
 * <p>功能说明：文本类型和相关扩展名实现</p>
 */
public final class TextMimeType extends MimeType {
    public TextMimeType(int iconRes, int nameRes) {
        super(iconRes, nameRes);
        addMapping("text/plain", "txt");
        addMapping("text/xml", "xml");
        addMapping("text/css", "css");
        addMapping("application/json", "json");
    }

    @Override
    public final void initSubtype() {
        subtype = "text/";
    }
}
