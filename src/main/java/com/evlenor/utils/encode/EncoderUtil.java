/*
 * Provides MD5 hex digests, a key built by sampling characters, a four-digit random number and a
 * UTF-8 Base64 round trip. The key helpers work on hex digests: a caller joining two MD5 results
 * has 64 characters, and getEvenStr halves that to 32, the key length EncryptionUtil expects.
 */
package com.evlenor.utils.encode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 摘要与取key工具
 */
public class EncoderUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static final Random RANDOM = new Random();

    /**
     * MD5摘要（UTF-8），32位小写十六进制
     */
    public static String encodeByMD5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Shifting right by 4 and masking with 0x0f takes the high nibble and discards
                // sign extension, so byte 0xA3 gives "a3".
                sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 取偶数位（下标0、2、4…）的字符。传入 md5+md5（64位）时得到32位的key
     */
    public static String getEvenStr(String str) {
        StringBuilder sb = new StringBuilder();
        // Odd lengths still include the last character, e.g. "abcde" gives "ace"; empty input
        // gives "".
        for (int i = 0; i < str.length(); i += 2) {
            sb.append(str.charAt(i));
        }
        return sb.toString();
    }

    /**
     * SDK类接口（encryptSDK/decryptSDK）用的key，取法与 getEvenStr 相同
     */
    public static String getSDKEvenStr(String str) {
        return getEvenStr(str);
    }

    /**
     * 四位随机数，拼在时间戳后面生成 ts
     */
    public static int ranNumber() {
        // nextInt(9000) returns 0 to 8999, so results always lie in 1000..9999 and always have
        // four digits.
        return 1000 + RANDOM.nextInt(9000);
    }

    /**
     * 可逆编码（UTF-8 后 Base64，结果只含ASCII）
     */
    public static String encode(String str) {
        // NO_WRAP keeps the output on one line with no inserted line breaks, and decode must use
        // the same flag.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * encode 的逆操作
     */
    public static String decode(String str) {
        return new String(Base64.decode(str, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
