/*
 * HTML page type, mapping text/html to the html extension and matching any MIME that contains
 * html.
 */
package com.melrara.framework.mime;

/**
 * <p>功能说明：网页类型和相关扩展名实现</p>
 */
public final class HtmlMimeType extends MimeType {
    public HtmlMimeType(int iconRes, int nameRes) {
        super(iconRes, nameRes);
        addMapping("text/html", "html");
    }

    @Override
    public final void initSubtype() {
        subtype = "html";
    }
}
