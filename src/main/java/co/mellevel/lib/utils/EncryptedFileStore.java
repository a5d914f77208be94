/*
 * Reads and writes whole files as raw bytes, text, serialized ArrayLists or AES ciphertext made
 * and decoded by VpnUtils. Each read copies a read-only memory map into one byte array, and the
 * list readers feed it to ObjectInputStream. Most methods swallow failures and return an empty
 * list or null, or write nothing, while writeText rethrows checked exceptions unchecked.
 */
package co.mellevel.lib.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

public final class EncryptedFileStore {

    /**
     * An empty charSet selects the platform default; charSet must be non-null, and a missing file
     * surfaces as an IOException from readBytes.
     */
    public static String readDecodedText(String filename, String charSet) throws IOException {
        if (charSet.length() > 0) {
            return new String(readBytes(filename), charSet);
        } else {
            String defaultCharset = Charset.defaultCharset().toString();
            return new String(readBytes(filename), defaultCharset);
        }
    }

    /**
     * A missing file or any read or deserialization failure yields an empty list. The file must
     * hold a serialized ArrayList, and the element type T is not checked here.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> readObjectList(String filename) {
        ArrayList<T> list = new ArrayList<>();
        if (!new File(filename).exists()) {
            return list;
        }
        try {
            byte[] plainText = readBytes(filename);
            ByteArrayInputStream bais = new ByteArrayInputStream(plainText);
            ObjectInputStream ois = new ObjectInputStream(bais);
            list.addAll((ArrayList<T>) ois.readObject());
            ois.close();
            bais.close();
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * 创建文件并写入内容
     *
     * @param filename 文件名
     * @param content  文件内容
     */
    public static void writeText(String filename, String content, String charSet) {
        // Checked exceptions leave through sneakyRethrow without a throws clause; empty content
        // writes nothing because writeBytes skips empty data.
        try {
            String csn = charSet;
            if (charSet.length() <= 0) {
                csn = Charset.defaultCharset().toString();
            }
            writeBytes(filename, content.getBytes(csn));
        } catch (Throwable e) {
            // propagate checked exceptions without declaring them
            throw sneakyRethrow(e);
        }
    }

    /**
     * Null or empty data returns before opening, so an existing file keeps its contents. The
     * filename needs a parent path because getParentFile() is dereferenced; otherwise
     * FileOutputStream truncates the file.
     */
    static void writeBytes(String filename, byte[] decodedData) throws IOException {
        if (decodedData == null || decodedData.length == 0) {
            return;
        }
        FileOutputStream fos = null;
        try {
            new File(filename).getParentFile().mkdirs();

            fos = new FileOutputStream(filename);
            fos.write(decodedData);

        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * The file is created and truncated before encrypting, so a null result from encryptAes leaves
     * it empty; exceptions are ignored.
     */
    public static void writeEncryptedBytes(String filename, byte[] bytes, String password) {
        if (bytes == null || bytes.length == 0) return;
        new File(filename).getParentFile().mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            try {
                byte[] cipher = VpnUtils.encryptAes(bytes, password);
                if (cipher != null) {
                    fos.write(cipher);
                }
            } finally {
                fos.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for a missing file or any read or decrypt exception; context, appId and body go
     * straight to VpnUtils.decryptAes, whose result is returned as is.
     */
    public static byte[] readEncryptedBytes(Context context, String filename, String appId, String body) {
        if (!new File(filename).exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(new File(filename));
            byte[] cipher;
            try {
                FileChannel fc = fis.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                cipher = new byte[(int) fc.size()];
                bb.get(cipher);
            } finally {
                fis.close();
            }

            return VpnUtils.decryptAes(context, cipher, appId, body);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Like readObjectList on decrypted bytes: a missing file, null decryption or failed
     * deserialization all give an empty list.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> readEncryptedObjectList(Context context, String filename, String appId, String body) {
        ArrayList<T> list = new ArrayList<>();
        if (!new File(filename).exists()) {
            return list;
        }
        try {
            byte[] plainText = readEncryptedBytes(context, filename, appId, body);
            if (plainText == null) return list;

            ByteArrayInputStream bais = new ByteArrayInputStream(plainText);
            ObjectInputStream ois = new ObjectInputStream(bais);
            list.addAll((ArrayList<T>) ois.readObject());
            ois.close();
            bais.close();
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * 读取文件内容
     *
     * @param filename 文件名
     * @return 返回读取结果数组
     */
    private static byte[] readBytes(String filename) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(filename));
            FileChannel fc = fis.getChannel();
            // The channel size is cast to int for the array, so the whole file must fit in one
            // byte array.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            byte[] buffer = new byte[(int) fc.size()];
            bb.get(buffer);

            return buffer;
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
     * RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
