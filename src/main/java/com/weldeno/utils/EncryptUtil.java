/*
 * MD5 and AES helpers that output lowercase hex. encrypt uses the MD5 of UserSession's app key as
 * its key; a 16-byte digest makes a 128-bit AES key. Checked security exceptions are rethrown as
 * IllegalStateException.
 */
package com.weldeno.utils;

import com.weldeno.data.UserSession;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    public static String md5(String text) {
        return toHex(md5Bytes(text));
    }

    /**
     * AES 加密，密钥取自游戏 appKey 的 md5，输出十六进制
     */
    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec key = new SecretKeySpec(md5Bytes(UserSession.getInstance().getAppKey()), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5Bytes(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps bytes above 127 from becoming negative ints, so byte -1
            // formats as "ff". %02x pads small values, so 10 becomes "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
