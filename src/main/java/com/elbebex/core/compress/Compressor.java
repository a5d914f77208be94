/*
 * Gzip-compresses one stream into another, and gunzips a whole byte array into a new byte array.
 * Both methods copy data through a 1024-byte buffer.
 */
package com.elbebex.core.compress;

import com.bluefay.log.ExceptionReporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class Compressor {
    /**
     * Reads the input until end of stream and writes it through a gzip wrapper around the output.
     * Closing the wrapper also closes the caller's output stream, so the caller cannot write to it
     * afterwards.
     */
    public static void compress(InputStream is, OutputStream os)
            throws IOException {
        GZIPOutputStream gos = new GZIPOutputStream(os);
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf, 0, 1024)) != -1) {
            gos.write(buf, 0, len);
        }
        // finish writes the gzip trailer, without which the output could not be gunzipped.
        gos.finish();
        gos.close();
    }

    /**
     * Returns the inflated bytes. On any failure, such as bad gzip data or a null array, it
     * reports the exception and returns null, because output is only set after the whole stream
     * has been read.
     */
    public static byte[] decompress(byte[] data) {
        byte[] output = null;
        GZIPInputStream zis = null;
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            zis = new GZIPInputStream(is);
            byte[] buf = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            while ((len = zis.read(buf, 0, 1024)) != -1) {
                baos.write(buf, 0, len);
            }
            output = baos.toByteArray();
            baos.flush();
            baos.close();
            zis.close();
            is.close();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        } finally {
            // Closes the gzip stream a second time here so that it is released even when reading
            // threw partway through.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return output;
    }
}
