/*
 * Fallback category with no mappings and a null subtype, so it never matches a MIME, an extension
 * or a subtype by itself.
 */
package com.melrara.framework.mime;

/**
 * <p>功能说明：其它文件类型，扩展名实现</p>
 */
public class OtherMimeType extends MimeType {
    public OtherMimeType(int iconRes, int nameRes) {
        super(iconRes, nameRes);
    }

    @Override
    public final void initSubtype() {
        subtype = null;
    }
}
