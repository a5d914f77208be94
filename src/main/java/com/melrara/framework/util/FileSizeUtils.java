/*
 * Measures the size of a file or a whole directory tree in bytes and formats byte or kilobyte
 * counts as short strings with two decimals. getPathSize ties these together: it sums recursively
 * for directories, then formats the total. It reports "0B" if anything fails.
 */
package com.melrara.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public final class FileSizeUtils {
    private static long getFileSize(File file) throws IOException {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            size = file.length();
            fis.close();
        }
        return size;
    }

    /**
     * Each unit step divides by 1024. For example, 500 gives "500.00B", 1536 gives "1.50KB" and
     * 3145728 gives "3.00MB". Anything from 1073741824 bytes upward is shown in GB.
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        }
        if (size < 1024) {
            return new StringBuilder().append(df.format((double) size)).append("B").toString();
        }
        if (size < 1048576) {
            return new StringBuilder().append(df.format(((double) size) / 1024.0d)).append("KB").toString();
        }
        if (size < 1073741824) {
            return new StringBuilder().append(df.format(((double) size) / 1048576.0d)).append("MB").toString();
        }
        return new StringBuilder().append(df.format(((double) size) / 1.073741824E9d)).append("GB").toString();
    }

    /**
     * A missing path yields 0, because getFileSize checks exists(). An exception while measuring
     * is logged, and the result is then formatted from 0, so the caller gets "0B" rather than an
     * error.
     */
    public static String getPathSize(String path) {
        long blockSize = 0;
        File file = new File(path);
        try {
            if (file.isDirectory()) {
                blockSize = getDirectorySize(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("获取文件大小,获取失败!");
        }
        return formatSize(blockSize);
    }

    /**
     * Recurses into subdirectories and adds plain files' lengths. A directory that cannot be
     * listed, where listFiles returns null, contributes 0 instead of failing the whole sum.
     */
    private static long getDirectorySize(File f) throws IOException {
        long size = 0;
        File[] flist = f.listFiles();
        if (flist == null) {
            return size;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size += getDirectorySize(flist[i]);
            } else {
                size += getFileSize(flist[i]);
            }
        }
        return size;
    }

    // Same as formatSize, but the input is taken to be in kilobytes
    public static String formatSizeWithTb(long size) {
        // The units are shifted one step up from formatSize. For example, 2048 gives "2.00MB", and
        // values of 1073741824 or more are shown in TB.
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        }
        if (size < 1024) {
            return new StringBuilder().append(df.format((double) size)).append("KB").toString();
        }
        if (size < 1048576) {
            return new StringBuilder().append(df.format(((double) size) / 1024.0d)).append("MB").toString();
        }
        if (size < 1073741824) {
            return new StringBuilder().append(df.format(((double) size) / 1048576.0d)).append("GB").toString();
        }
        return new StringBuilder().append(df.format(((double) size) / 1.073741824E9d)).append("TB").toString();
    }
}
