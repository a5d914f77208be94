package com.elbebex.core.diagnostics;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具类。
 * <p>
 * 依缴日志内容写入SDCard根目录下的指定文件。
 * 日志格式为:
 * <pre>
 * 2013-07-20 14:30:01    d    android.net.ConnectivityService    ...
 * </pre>
 * </p>
 */
public final class Logger2 {
    // 是否启用。
    private static Boolean enabled = false;
    /**
     * Only consulted when enabled is true; controls the appended file copy of each message.
     */
    private static Boolean writeToFile = true;

    /**
     * Levels 'd' and 'v' go to Log.d; any other value goes to Log.v.
     */
    private static char logLevel = 'v';
    // 日志出力路径。
    private static String logDir =
            Environment.getExternalStorageDirectory().getPath() + File.separator + "wifilog";
    private static int logCounter = 0;

    private static String logFileName = "Log.txt";

    private static SimpleDateFormat timeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 出力日志
     *
     * @param tag 出力日志的类别名或标签
     * @param text 待出力日志
     */
    public static void log(String tag, String text) {
        // Nothing reaches the console or the file while enabled is false, which is its initial
        // value.
        if (enabled) {
            // 输出日志到控制台。
            if ('d' == Logger2.logLevel || 'v' == Logger2.logLevel) {
                android.util.Log.d(tag, text);
            } else {
                android.util.Log.v(tag, text);
            }

            if (writeToFile) {
                // 当前系统时间。
                final Date date = new Date();
                // 当前系统日期。
                final String logDate = dateFormat.format(date);
                // 拼写日志信息。
                // 日志格式：时间 日志级别 标签 信息
                final StringBuilder info = new StringBuilder();
                info.append(timeFormat.format(date));
                info.append("    ");
                // The level column in the file is always "d", whatever logLevel is set to.
                info.append("d");
                info.append("    ");
                info.append(tag);
                info.append("    ");
                info.append(text);

                // 创建日志目录及文件对象。
                final File f = new File(Logger2.logDir);
                // 如果目录不存在则创建之。
                if (!f.isDirectory()) {
                    // The mkdirs result is not checked; if it fails, the FileWriter below throws
                    // and the IOException is only printed.
                    f.mkdirs();
                }

                // One file per day, since the date is prefixed to the name, e.g.
                // 2013-07-20Log.txt.
                final File logFile = new File(Logger2.logDir, logDate + Logger2.logFileName);

                // The file is opened in append mode and closed after every single line, so each
                // call reopens it.
                try {
                    // 打开或创建日志文件
                    final FileWriter fileWriter = new FileWriter(logFile, true);
                    final BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                    try {
                        // 将日志写入指定文件。
                        bufferedWriter.write(info.toString());
                        bufferedWriter.newLine();
                        bufferedWriter.close();
                    } finally {
                        fileWriter.close();
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
