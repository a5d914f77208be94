/*
 * Base for a file category that holds two-way tables between MIME strings and extensions, plus a
 * subtype fragment for loose matching. The super constructor runs initSubtype, and then the
 * subclass constructor fills the tables with addMapping. Lookups answer by exact MIME, by
 * extension or by subtype substring, and the icon and name resource ids travel with the category.
 */
package com.melrara.framework.mime;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>功能说明：用于各种文件类型的定义和扩展，实现这个来定制自己的文件类型</p>
 */
public abstract class MimeType {
    public int iconRes;
    public int nameRes;
    protected String name;
    protected String label;
    protected String subtype;
    /**
     * Neither map is ever overwritten once a key is set; extensionToMime is public because the
     * detector reads it directly.
     */
    private final Map<String /* mime */, String /* suffix */> mimeToExtension = new HashMap<>();
    public final Map<String, String> extensionToMime = new HashMap<>();

    protected MimeType(int iconRes, int nameRes) {
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.name = getClass().getSimpleName();
        // Runs before the subclass constructor body, so an override may only set subtype and must
        // not read subclass fields.
        initSubtype();
    }

    public abstract void initSubtype();

    /**
     * The first mapping wins in each direction: adding (a, x) then (b, x) leaves x mapped to a,
     * while b still maps to x.
     */
    protected final void addMapping(String mime, String extension) {
        if (!mimeToExtension.containsKey(mime)) {
            mimeToExtension.put(mime, extension);
        }
        if (!extensionToMime.containsKey(extension)) {
            extensionToMime.put(extension, mime);
        }
    }

    public final boolean containsMime(String mime) {
        if (TextUtils.isEmpty(mime) || TextUtils.isEmpty(mime.trim())) {
            return false;
        } else {
            // Blank input is rejected above; otherwise the lookup is exact and case-sensitive,
            // with no trimming.
            return mimeToExtension.containsKey(mime);
        }
    }

    public final Set<String> getMimes() {
        if (mimeToExtension == null || mimeToExtension.size() == 0) {
            return null;
        }
        return mimeToExtension.keySet();
    }

    public final boolean containsExtension(String extension) {
        if (TextUtils.isEmpty(extension) || TextUtils.isEmpty(extension.trim())) {
            return false;
        } else {
            return extensionToMime.containsKey(extension);
        }
    }

    public final String getName() {
        return name;
    }

    public final boolean matchesSubtype(String mime) {
        if (TextUtils.isEmpty(mime) || TextUtils.isEmpty(mime.trim())
                || TextUtils.isEmpty(subtype)) {
            return false;
        } else {
            // Substring test, so text/html; charset=utf-8 matches the subtype html; a null subtype
            // never matches.
            return mime.contains(subtype);
        }
    }

    public final String getLabel() {
        return label;
    }

    /**
     * 根据文件名获取文件 mime type
     */
    public final String getMimeFromFileName(String fileName) {
        String extension = null;
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileName.trim())
                && fileName.contains(".") && !fileName.endsWith(".")) {
            // Takes the text after the last dot, so a.tar.gz gives gz; a name with no dot or
            // ending in a dot gives null.
            extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        return extensionToMime.get(extension);
    }
}
