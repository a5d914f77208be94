/*
 * Package-file type: two MIME strings map to the apk extension, and the subtype string allows
 * loose substring matching of MIME values.
 */
package com.melrara.framework.mime;

/**
 * <p>功能说明：安装包类型和相关扩展名实现</p>
 */
public final class ApkMimeType extends MimeType {

    public ApkMimeType(int iconRes, int nameRes) {
        super(iconRes, nameRes);
        // mime-type
        addMapping("application/vnd.android.package-archive", "apk");
        // addMapping keeps the first entry, so apk still resolves to the package-archive MIME and
        // not to this one.
        addMapping("application/octet-stream", "apk");
    }

    @Override
    public final void initSubtype() {
        subtype = "vnd.android.package-archive";
    }
}
