/*
 * Reads a whole file into a byte array, and writes a string to a file, replacing its contents.
 * readFile passes I/O errors on to the caller, while writeFile reports them and returns normally.
 */
package com.elbebex.core.diagnostics;

import com.bluefay.log.ExceptionReporter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {
    private FileUtils() {
    }

    public static byte[] readFile(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read returns -1 at end of stream, so the whole file ends
            // up in memory.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static void writeFile(String path, String text, String charset) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // An unknown charset name raises UnsupportedEncodingException, which is an
            // IOException, so it is reported here rather than thrown.
            out.write(text.getBytes(charset));
        } catch (IOException e) {
            ExceptionReporter.report(e);
        }
    }
}
