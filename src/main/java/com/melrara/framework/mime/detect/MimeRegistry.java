/*
 * Singleton catalogue of file categories, built once in a fixed order with the other category
 * last. Name and MIME lookups go through matchType. It tries an exact MIME match across all
 * categories, then the extension, then a loose subtype substring, and otherwise returns the other
 * category. getMime and findTypeByFileName reduce a name to its extension before asking matchType,
 * and the detector reaches the same instance through SingletonHolder.
 */
package com.melrara.framework.mime.detect;

import android.text.TextUtils;

import com.melrara.framework.R;
import com.melrara.framework.mime.ApkMimeType;
import com.melrara.framework.mime.HtmlMimeType;
import com.melrara.framework.mime.ImageMimeType;
import com.melrara.framework.mime.MimeType;
import com.melrara.framework.mime.MusicMimeType;
import com.melrara.framework.mime.OtherMimeType;
import com.melrara.framework.mime.TextMimeType;
import com.melrara.framework.mime.VideoMimeType;
import com.melrara.framework.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MimeRegistry {
    /**
     * List order is the search order for every loop below, so an earlier category wins any MIME or
     * extension that two categories share.
     */
    public List<MimeType> types = new ArrayList<>();

    private MimeRegistry() {
        // 安装包
        apkType = new ApkMimeType(R.drawable.icon_apk, R.string.type_apk);
        types.add(apkType);
        // 图片
        imageType = new ImageMimeType(R.drawable.icon_image, R.string.type_image);
        types.add(imageType);
        // 视频
        videoType = new VideoMimeType(R.drawable.icon_video, R.string.type_video);
        types.add(videoType);
        // 音频
        musicType = new MusicMimeType(R.drawable.icon_music, R.string.type_music);
        types.add(musicType);
        // HTML
        htmlType = new HtmlMimeType(R.drawable.icon_html, R.string.type_html);
        types.add(htmlType);
        // 文本
        textType = new TextMimeType(R.drawable.icon_text, R.string.type_text);
        types.add(textType);
        // 其它
        otherType = new OtherMimeType(R.drawable.icon_other, R.string.type_other);
        types.add(otherType);
    }

    private MimeType imageType, videoType, musicType, textType, apkType, otherType, htmlType;

    /**
     * <p>功能说明：根据指定的类型和文件名获取对应文件类型</p>
     *
     * @param mime 文件类型
     * @param fileName 文件名，需要尽量准确，切侧欧文件名不要带路径信息
     * @return 文件类型
     */
    public final String getMime(String mime, String fileName) {
        // A caller-supplied MIME is returned unchanged, without checking that it is registered.
        if (!TextUtils.isEmpty(mime)) {
            return mime;
        }
        String result = null;
        MimeType type = findTypeByFileName(null, fileName);
        // The other category has no mappings, so it leaves the result null rather than yielding a
        // MIME.
        if (type != null && !(type instanceof OtherMimeType)) {
            result = type.getMimeFromFileName(fileName);
            if (TextUtils.isEmpty(result)) {
                result = type.getLabel();
            }
        }
        return result;
    }

    /**
     * <p>功能说明：获取对应的文件类型集合</p>
     *
     * @param clazz {@link MimeType} 子类
     * @return 对应类型的文件类型集合
     */
    public final Set<String> getMimesByClass(Class<? extends MimeType> clazz) {
        LogUtils.logDebug("getMimes " + clazz.getSimpleName());
        // Asking for the other category returns a new set holding the union of the MIMEs of every
        // other registered category.
        if (OtherMimeType.class.equals(clazz)) {
            Set<String> mimes = new HashSet<>();
            for (MimeType type : types) {
                if (!(type instanceof OtherMimeType)) {
                    mimes.addAll(type.getMimes());
                }
            }
            return mimes;
        }
        for (MimeType type : types) {
            // Exact class comparison, so a subclass of the requested class does not match; no
            // match returns null.
            if (type.getClass().equals(clazz)) {
                return type.getMimes();
            }
        }
        return null;
    }

    /**
     * <p>功能说明：根据实现类的类名获取对应的类型</p>
     *
     * @param clazz {@link MimeType} 子类
     * @return 对应类型
     */
    public final MimeType findByClass(Class<? extends MimeType> clazz) {
        for (MimeType type : types) {
            if (type.getClass().equals(clazz)) {
                return type;
            }
        }
        return null;
    }

    /**
     * <p>功能说明：根据文件名获取文件类型</p>
     *
     * @param fileName 文件名，需要尽量准确，切侧欧文件名不要带路径信息
     * @return 文件类型
     */
    public final MimeType findTypeByFileName(String mime, String fileName) {
        String extension = null;
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileName.trim())
                && fileName.contains(".") && !fileName.endsWith(".")) {
            // Always true after the contains check above; the extension is the text after the last
            // dot.
            if (fileName.lastIndexOf(".") != -1) {
                extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            }
        }
        // A name without a usable extension passes null here, so the result is otherType unless
        // mime matches.
        return matchType(mime, extension);
    }

    /**
     * <p>功能说明：根据指定条件来自动匹配类型</p>
     *
     * @param mime 文件类型
     * @param extension 文件拓展名
     * @return 文件类型
     */
    public final MimeType matchType(String mime, String extension) {
        // Exact MIME comes first, so application/octet-stream resolves to the package category,
        // which is registered first and lists it.
        if (!TextUtils.isEmpty(mime)) {
            for (MimeType type : types) {
                if (type.containsMime(mime)) {
                    LogUtils.logDebug("From mime name " + type.getName());
                    return type;
                }
            }
        }
        if (!TextUtils.isEmpty(extension)) {
            // Strips one leading dot, so .png and png are looked up alike; a lone dot is kept as
            // it is.
            if (extension.startsWith(".") && !TextUtils.equals(extension, ".")) {
                extension = extension.substring(1);
            }
            for (MimeType type : types) {
                if (type.containsExtension(extension)) {
                    LogUtils.logDebug("From extension " + type.getName());
                    return type;
                }
            }
        }
        // Reached only when both exact lookups failed; a parameterised MIME such as text/html;
        // charset=utf-8 can be caught here by a subtype like html.
        if (!TextUtils.isEmpty(mime)) {
            for (MimeType type : types) {
                if (type.matchesSubtype(mime)) {
                    LogUtils.logDebug("From special tag " + type.getName());
                    return type;
                }
            }
        }
        LogUtils.logDebug("From default name other");
        // Never returns null; callers check for OtherMimeType to detect that nothing matched.
        return otherType;
    }

    public static final class SingletonHolder {
        /**
         * Built eagerly when the holder class is first used, and JVM class initialisation ensures
         * it is built only once, even with concurrent first calls.
         */
        private static final MimeRegistry instance = new MimeRegistry();

        public static MimeRegistry getInstance() {
            return instance;
        }
    }

}
