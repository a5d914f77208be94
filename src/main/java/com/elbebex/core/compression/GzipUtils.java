package com.elbebex.core.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Gzip工具类 */
public final class GzipUtils {

    // compress stream to dstStream
    public static void compressStream(InputStream inputStream, OutputStream dstStream)
            throws IOException {
        // Wrapping dstStream means the close below also closes the caller's dstStream.
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(dstStream);
        byte[] bytebuff = new byte[1024];
        int readcount = 0;
        // Reads in 1024-byte chunks until end of input; inputStream itself is left open for the
        // caller.
        while ((readcount = inputStream.read(bytebuff, 0, 1024)) != -1) {
            gzipOutputStream.write(bytebuff, 0, readcount);
        }
        // finish writes the gzip trailer before close releases the stream.
        gzipOutputStream.finish();
        gzipOutputStream.close();
    }

    // decompress data; returns null on failure
    public static byte[] decompress(byte[] data) {
        // Stays null when the data is not valid gzip or any read fails, because every exception is
        // swallowed.
        byte[] dstData = null;
        try {
            ByteArrayInputStream inStream = new ByteArrayInputStream(data);
            GZIPInputStream gzipInputStream = new GZIPInputStream(inStream);
            byte[] byteBuff = new byte[1024];
            int readCount = -1;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while ((readCount = gzipInputStream.read(byteBuff, 0, 1024)) != -1) {
                outputStream.write(byteBuff, 0, readCount);
            }
            // The bytes are copied out before closing; closing a ByteArrayOutputStream does not
            // clear them.
            dstData = outputStream.toByteArray();
            outputStream.flush();
            outputStream.close();
            gzipInputStream.close();
            inStream.close();
        } catch (Exception ex) {

        }
        return dstData;
    }
}
