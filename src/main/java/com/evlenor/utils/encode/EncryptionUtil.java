/*
 * Encrypts and decrypts text with AES in CBC mode, placing the random IV in front of the
 * ciphertext and hex-encoding both, so one string carries everything decrypt needs. encrypt and
 * decrypt share TRANSFORMATION, toHex and fromHex, so a change to one side must be matched on the
 * other. The SDK variants just delegate. Every failure, such as a key of the wrong byte length or
 * corrupted input, is printed and returned as "", so callers cannot tell an empty plaintext from
 * an error.
 */
package com.evlenor.utils.encode;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口数据加解密：AES/CBC/PKCS5Padding，key 为32个字符（AES-256），每次随机生成16字节IV。
 * 密文 = 小写十六进制(IV + 密文字节)，可以不经编码直接放进URL。
 * 解密失败时返回 ""。
 */
public class EncryptionUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    /**
     * One shared SecureRandom supplies every IV.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String content, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on each call makes the same plaintext encrypt to a different string every
            // time.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key is used as raw UTF-8 bytes. AES accepts 16, 24 or 32 bytes, so a
            // 32-character ASCII key selects AES-256, and any other length makes init throw and
            // the method return "".
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            // The layout is IV then ciphertext, e.g. a 5-byte plaintext pads to 16 bytes, so out
            // is 32 bytes and the hex string is 64 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return toHex(out);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decrypt(String content, String key) {
        try {
            byte[] data = fromHex(content);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            // Only the bytes after the IV are decrypted; a wrong key normally fails the padding
            // check and yields "".
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * SDK类接口加密，与 encrypt 相同
     */
    public static String encryptSDK(String content, String key) {
        return encrypt(content, key);
    }

    /**
     * SDK类接口解密，与 decrypt 相同
     */
    public static String decryptSDK(String content, String key) {
        return decrypt(content, key);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        // An odd length cannot form whole bytes, so it is rejected before any parsing.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("bad hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts both cases, so "AB" and "ab" both give 0xab; a non-hex
            // character gives -1 and is rejected.
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("bad hex char");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
