/*
 * Builds outgoing request packets and parses server responses in a custom binary format that uses
 * big-endian integers. encodeRequest fetches keys from the stats helper and passes them to
 * buildSignedPacket. That method lays out the records with buildMultiPacket, compresses them,
 * encrypts them through the helper and wraps the result with framePacket. parseResponse reads the
 * return code, picks a decryption routine by a one-byte type tag, optionally decompresses, then
 * walks the pid, length and content records. Each method catches exceptions and returns an empty
 * array, the unchanged input or null instead of throwing.
 */
package com.elbebex.core.packet;

import com.bluefay.log.ExceptionReporter;
import com.elbebex.core.AppConfig;
import com.elbebex.core.WkSecretKeyNativeNew;
import com.elbebex.core.compress.Compressor;
import com.melrara.browser.BrowserApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class PacketCodec {
    /**
     * framePacket writes this value into the first byte of every frame.
     */
    private final static int NO_COMPRESS = 0;

    /**
     * Decodes the first four bytes as a big-endian signed int, so {0,0,1,2} gives 258. An array
     * shorter than four bytes throws inside and yields 0, which callers cannot tell apart from a
     * real zero.
     */
    public static int readInt(byte[] b) {
        try {
            return (b[3] & 0xff) | (b[2] & 0xff) << 8 | (b[1] & 0xff) << 16 | (b[0] & 0xff) << 24;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Does the reverse of readInt and writes the most significant byte first, so 258 becomes
     * {0,0,1,2}; negative values keep their two's-complement bytes.
     */
    private static byte[] intToBytes(int val) {
        try {
            byte[] b = new byte[4];
            b[0] = (byte) (val >> 24 & 0xff);
            b[1] = (byte) (val >> 16 & 0xff);
            b[2] = (byte) (val >> 8 & 0xff);
            b[3] = (byte) (val & 0xff);
            return b;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * 单条数据，安全通道
     */
    public static byte[] encodeRequest(String data, String pid, byte[] body) {
        try {
            // The same data string selects the framing key here and is passed again to encrypt
            // inside buildSignedPacket; the single pid is wrapped in an array to fit the
            // multi-record builder.
            return buildSignedPacket(data, BrowserApp.getStatsHelper().getKey(data), BrowserApp.getStatsHelper().getAppKey(), new String[]{pid}, body);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Compression runs on the plain record layout before encryption, and only the framing header
     * is left outside the encrypted part. A failure at any step yields an empty array.
     */
    private static byte[] buildSignedPacket(String data, byte[] key, byte[] akey, String[] pids, byte[]... body) {
        try {
            byte[] packet = buildMultiPacket(akey, pids, body);
            packet = compress(packet);
            byte[] pack_data = BrowserApp.getStatsHelper().encrypt(packet, data);
            packet = framePacket(key, pack_data);
            return packet;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * 恩，压缩默认为不压缩 no_compress
     */
    private static byte[] framePacket(byte[] header, byte[] body) {
        // Frame layout is one flag byte, a four-byte big-endian header length, the header, then
        // the body; a 3-byte header with a 10-byte body gives an 18-byte frame.
        try {
            byte[] packet = new byte[1 + 4 + header.length + body.length];
            int compress = NO_COMPRESS;
            byte[] cbyte = intToBytes(compress);
            // Only the lowest of the four flag bytes is kept, which holds the whole value for
            // flags from 0 to 255.
            packet[0] = cbyte[cbyte.length - 1];

            byte[] hbyte = intToBytes(header.length);
            System.arraycopy(hbyte, 0, packet, 1, hbyte.length);

            // begin is 5 here: one flag byte plus the four length bytes.
            int begin = 1 + hbyte.length;
            System.arraycopy(header, 0, packet, begin, header.length);
            System.arraycopy(body, 0, packet, begin + header.length, body.length);
            return packet;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * 每个数据包内含
     * 4byte pid
     * 4byte content length
     * content
     */
    private static byte[] buildMultiPacket(byte[] header, String[] pids, byte[][] body) {
        // Record layout is one count byte, a four-byte header length, the header, then for each
        // body a four-byte pid, a four-byte length and the content; a 4-byte header and one
        // 10-byte body size to 1+4+4+(4+4+10) = 27 bytes. The loop indexes body by pid position,
        // so pids must not have more entries than body, and a pid that is not a decimal integer
        // makes parseInt throw and the result is empty.
        try {
            byte[] packet;

            // The count byte holds one more than the number of bodies, so a single-body request
            // writes 2.
            byte totalPack = (byte) (1 + body.length);
            int packLength = 1 + 4 + header.length + 0;
            for (byte[] item : body) {
                packLength += 4 + 4 + item.length;
            }
            packet = new byte[packLength];

            packet[0] = totalPack;
            byte[] header_length = intToBytes(header.length);
            System.arraycopy(header_length, 0, packet, 1, header_length.length);

            int begin = 1 + header_length.length;
            System.arraycopy(header, 0, packet, begin, header.length);

            begin = begin + header.length;
            for (int i = 0; i < pids.length; i++) {
                byte[] pid = intToBytes(Integer.parseInt(pids[i]));
                System.arraycopy(pid, 0, packet, begin, pid.length);

                begin = begin + pid.length;
                byte[] body_length = intToBytes(body[i].length);
                System.arraycopy(body_length, 0, packet, begin, body_length.length);

                begin = begin + body_length.length;
                System.arraycopy(body[i], 0, packet, begin, body[i].length);

                begin = begin + body[i].length;
            }
            return packet;
        } catch (Exception e) {
            return new byte[0];
        }
    }


    /**
     * Expects a four-byte big-endian return code. On 0, the next two bytes are the compression
     * flag and an ASCII type tag, followed by the payload. A nonzero code gives code -1 with the
     * remaining bytes for PacketResponse to parse. The result is -2 when decryption yields
     * nothing, -3 when decompression yields nothing, and null for an out-of-range record length or
     * any exception.
     */
    public static PacketResponse parseResponse(byte[] data) {
        try {
            byte[] b = new byte[4];
            System.arraycopy(data, 0, b, 0, 4);
            int retcode = readInt(b);
            if (retcode == 0) {
                int compress = data[4];
                byte dtype = data[5];
                b = new byte[data.length - 6];
                System.arraycopy(data, 6, b, 0, b.length);
                // significant is only logged; compliant is logged and passed to two of the
                // routines.
                boolean significant = true;
                boolean compliant = true;
                AppConfig mConfig = BrowserApp.getStatsHelper();
                // The tag byte becomes a one-character string. "n" leaves the payload unchanged,
                // while "r" and unknown tags clear it so that the -2 branch below is taken.
                String type = new String(new byte[]{(byte)dtype});
                ExceptionReporter.log("dtype:%s so:%s fix:%s", type, significant, compliant);
                if ("l".equals(type)) {
                    b = WkSecretKeyNativeNew.s13(b,
                            compliant, mConfig.secretKey);
                } else if ("k".equals(type)) {
                    b = WkSecretKeyNativeNew.s17(b,
                            compliant, mConfig.secretKey);
                } else if ("a".equals(type)) {
                    b = WkSecretKeyNativeNew.s11(b, mConfig.secretKey);
                } else if ("r".equals(type)) {
                    ExceptionReporter.error("no r decrypt");
                    b = null;
                } else if (!"n".equals(type)) {
                    b = null;
                }

                if (b == null || b.length == 0) {
                    return new PacketResponse(-2, null);
                }

                // Only flag value 1 triggers decompression; any other value passes the bytes
                // through.
                if (compress == 1) {
                    b = Compressor.decompress(b);
                }
                if (b == null || b.length == 0) {
                    return new PacketResponse(-3, null);
                }
                PacketResponse response = null;
                int begin = 0;
                int next = 1;
                // The first byte is the record count, and records start at offset 1. The byte is
                // signed, so a count above 127 reads as negative, the loop is skipped and null is
                // returned.
                int pack_len = b[begin];
                for (int i = 0; i < pack_len; i++) {
                    byte[] pid = new byte[4];
                    System.arraycopy(b, next, pid, 0, 4);
                    begin = next;
                    next = next + 4;
                    byte[] body_length = new byte[4];
                    System.arraycopy(b, next, body_length, 0, 4);
                    int length = PacketCodec.readInt(body_length);
                    begin = begin + 4;
                    next = next + 4;
                    // Rejects lengths that would run past the end of the buffer, such as a length
                    // of 20 when only 12 bytes remain after the length field.
                    if (length < 0 || length > b.length - next) {
                        return null;
                    }
                    byte[] pbyte = new byte[length];
                    System.arraycopy(b, next, pbyte, 0, pbyte.length);
                    begin = next;
                    next = begin + pbyte.length;
                    final String pid_str = PacketCodec.readInt(pid) + "";
                    ExceptionReporter.log("response pid:" + pid_str);
                    // Each record replaces the previous response, so the returned object holds the
                    // last record's content; the pid is only logged.
                    response = new PacketResponse(0, pbyte);
                }
                return response;
            }

            // On a nonzero return code, every byte after the first four is kept as the error body.
            byte[] code_buffer = new byte[data.length - 4];
            System.arraycopy(data, 4, code_buffer, 0, code_buffer.length);
            return new PacketResponse(-1, code_buffer);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs Compressor over in-memory streams. On failure the exception is reported and the
     * original uncompressed bytes are returned, so the caller still gets bytes to encrypt.
     */
    private static byte[] compress(byte[] data) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Compressor.compress(bais, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            bais.close();
            return bytes;
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        return data;
    }
}
