/*
 * Encrypts and decrypts byte arrays with AES. The key is the SHA-256 digest of the UTF-8 secret
 * string, so every secret gives a 32-byte AES-256 key. transformation maps a one-letter type and a
 * padding flag to a JCA transformation name, and crypt runs it in either direction. The public s*
 * methods only decrypt, and they turn any failure into null. In the non-ECB modes the 16-byte IV
 * travels as the first block of the data, ahead of the ciphertext.
 */
package com.elbebex.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The packet cipher: AES keyed by the SHA-256 of the app secret. Type "a" is ECB, "l" CTR and
 * "k" CBC; CTR and CBC put their random 16-byte IV ahead of the ciphertext. The s* methods decrypt
 * a response body and give null when it can't be decrypted.
 */
public final class WkSecretKeyNativeNew {
    /**
     * Equals the AES block size. It is used both as the IV length and as the offset where the
     * ciphertext starts after the IV prefix.
     */
    private static final int IV_LENGTH = 16;

    private WkSecretKeyNativeNew() {
    }

    /**
     * Any type other than "a" or "l", including null, falls through to CBC. The padded flag only
     * matters for CBC: ECB is always padded, and CTR is a stream mode and never padded.
     */
    static String transformation(String type, boolean padded) {
        if ("a".equals(type)) {
            return "AES/ECB/PKCS5Padding";
        }
        if ("l".equals(type)) {
            return "AES/CTR/NoPadding";
        }
        return padded ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding";
    }

    static byte[] crypt(boolean encrypt, String transformation, byte[] data, String secret) throws Exception {
        SecretKeySpec key = new SecretKeySpec(
                MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), "AES");
        Cipher cipher = Cipher.getInstance(transformation);
        int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        // ECB takes no IV, so the data is processed whole, with no prefix to strip or add.
        if (transformation.contains("ECB")) {
            cipher.init(mode, key);
            return cipher.doFinal(data);
        }
        // Decryption reads the IV from the first 16 bytes and decrypts only the rest. Input
        // shorter than 16 bytes gives a negative length, so doFinal throws, which decrypt turns
        // into null.
        if (!encrypt) {
            cipher.init(mode, key, new IvParameterSpec(Arrays.copyOf(data, IV_LENGTH)));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        }
        // Each encryption draws a fresh random IV and returns the IV followed by the ciphertext.
        // For example, 20 bytes under padded CBC give 16 + 32 = 48 bytes.
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        cipher.init(mode, key, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data);
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return out;
    }

    /**
     * Catches every exception, such as bad padding, a wrong key or short input, so callers of the
     * s* methods only ever see null on failure.
     */
    private static byte[] decrypt(String transformation, byte[] data, String secret) {
        try {
            return crypt(false, transformation, data, secret);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] s11(byte[] data, String secret) {
        return decrypt(transformation("a", true), data, secret);
    }

    public static byte[] s13(byte[] data, boolean padded, String secret) {
        return decrypt(transformation("l", padded), data, secret);
    }

    public static byte[] s17(byte[] data, boolean padded, String secret) {
        return decrypt(transformation("k", padded), data, secret);
    }
}
