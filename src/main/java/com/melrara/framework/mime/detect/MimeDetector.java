package com.melrara.framework.mime.detect;

import android.text.TextUtils;

import com.melrara.framework.mime.MimeType;
import com.melrara.framework.mime.OtherMimeType;
import com.melrara.framework.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * <p>功能说明：需要判断文件类型时调用类，归属文件类型是通过文件头标志判断</p>
 */
public final class MimeDetector {
    /**
     * 编码数据表
     */
    private static String[][] magicTable = { { "FFD8FF", "jpg" }, // JPEG (jpg)，文件头标识
            { "89504E47", "png" }, // PNG (png)，文件头标识
            { "47494638", "gif" }, // GIF (gif)，文件头标识
            { "49492A00", "tif" }, // TIFF (tif)，文件头标识
            { "424D", "bmp" }, // Windows Bitmap (bmp)，文件头标识
            { "41433130", "dwg" }, // CAD (dwg)，文件头标识
            { "38425053", "psd" }, // Adobe Photoshop (psd)，文件头标识
            { "7B5C727466", "rtf" }, // Rich Text Format (rtf)，文件头标识
            { "3C3F786D6C", "xml" }, // XML (xml)，文件头标识
            { "68746D6C3E", "html" }, // HTML (html)，文件头标识
            { "44656C69766572792D646174653A", "eml" }, // Email [thorough only] (eml)，文件头标识
            { "D0CF11E0", "doc" }, // MS Excel 注意：word 和 excel的文件头一样
            { "5374616E64617264204A", "mdb" }, // MS Access (mdb)，文件头标识
            { "252150532D41646F6265", "ps" }, { "255044462D312E", "pdf" }, // Adobe
                                                                         // Acrobat
                                                                         // (pdf)
            { "504B0304", "zip" }, // ZIP Archive (zip)，文件头标识
            { "52617221", "rar" }, // RAR Archive (rar)，文件头标识
            { "57415645", "wav" }, // Wave (wav)，文件头标识
            { "41564920", "avi" }, // AVI (avi)，文件头标识
            { "2E524D46", "rm" }, // Real Media (rm)
            { "000001BA", "mpg" }, // MPEG (mpg)，文件头标识
            { "000001B3", "mpg" }, // MPEG (mpg)，文件头标识
            { "0000002066", "mp4" }, { "0000001C66", "mp4" }, { "6D6F6F76", "mov" }, // Quicktime
                                                                                 // (mov)，文件头标识
            { "3026B2758E66CF11", "asf" }, // Windows Media (asf)，文件头标识
            { "4D546864", "mid" }, // MIDI (mid)，文件头标识
            { "1F8B08", "gz" }, { "46726F", "html" }

    };

    /**
     * <p>功能说明：根据文件判断所属类型</p>
     *
     * @param file 文件
     * @return 文件类型，无法判断时为 "*&#47;*"
     */
    public static String detectMime(File file) {
        if (!file.exists()) {
            return null;
        }
        // Ten uppercase hex characters, or null if the path is not a readable regular file.
        String type = readHeaderHex(file.getAbsolutePath());
        String mime = null;
        LogUtils.logDebug("type " + type);
        // An empty header, or one equal to five zero bytes (which is what an empty file produces),
        // sends the absolute path to getMime as the file name, so only the text after its last dot
        // decides.
        if (TextUtils.isEmpty(type) || TextUtils.equals("0000000000", type)) {
            mime = MimeRegistry.SingletonHolder.getInstance().getMime(null, file.getAbsolutePath());
            LogUtils.logDebug("Get mime from fileName " + mime);
        } else {
            String extension = null;
            if (!TextUtils.isEmpty(type)) {
                for (int i = 0; i < magicTable.length; i++) {
                    // contains matches a signature anywhere in the ten characters, and the first
                    // row in table order wins, so row order matters whenever signatures overlap.
                    if (type.contains(magicTable[i][0])) {
                        LogUtils.logDebug("extension " + magicTable[i][1]);
                        extension = magicTable[i][1];
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(extension) && !TextUtils.isEmpty(extension.trim())) {
                MimeType mimeType = MimeRegistry.SingletonHolder.getInstance().matchType(null, extension);
                // OtherMimeType means no category claimed the extension, so it counts as no answer
                // and mime stays null.
                if (mimeType != null && !(mimeType instanceof OtherMimeType)) {
                    // Strips one leading dot, the same way matchType normalises extensions; the
                    // table's extensions carry no dot, so the key is normally unchanged.
                    String key = extension.startsWith(".") && !TextUtils.equals(extension, ".")
                            ? extension.substring(1) : extension;
                    mime = mimeType.extensionToMime.get(key);
                    if (TextUtils.isEmpty(mime)) {
                        // Falls back to the category's label when this exact extension has no MIME
                        // entry.
                        mime = mimeType.getLabel();
                    }
                }
            }
            LogUtils.logDebug("Get mime from header " + mime);
        }
        if (TextUtils.isEmpty(mime)) {
            mime = "*/*";
            LogUtils.logDebug("Use default");
        }
        return mime;
    }

    /**
     * 获取前5位魔数
     */
    private static String readHeaderHex(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!(file.exists() && !file.isDirectory())) {
            return null;
        }
        FileInputStream fis = null;
        String type = null;
        try {
            fis = new FileInputStream(path);
            byte[] b = new byte[5];
            // The read count is ignored: bytes past the end of a short file stay zero, and an
            // empty file leaves all five at zero.
            fis.read(b, 0, b.length);
            type = toHex(b);
        } catch (Exception e) {
            // Any failure is logged and type stays null, which detectMime treats like an empty
            // header.
            LogUtils.logException(e);
        } finally {
            if (fis != null) {
                try {
                    // Closed in finally so the stream is released even after a failed read.
                    fis.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }
        return type;
    }

    private static String toHex(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // Masking with 0xFF removes sign extension, so a byte of -1 gives FF and not FFFFFFFF.
            String v = Integer.toHexString(b[i] & 0xFF).toUpperCase();
            if (v.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(v); // 每个字节由两个字符表示，位数不够，高位补0
        }
        return stringBuilder.toString();
    }
}
