package com.solleria.greenhouse.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Scheme: AES/CBC/PKCS5Padding, key = UTF-8 bytes of the given key text (SHA256(pass, 32): first 32 lowercase hex chars of SHA-256), IV = UTF-8 bytes of the given 16-char IV, ciphertext in Base64.
 */
public class CryptLib {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public CryptLib() {
    }

    /**
     * Lowercase hex of the SHA-256 of text, cut to length characters.
     */
    public static String SHA256(String text, int length) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return length > hex.length() ? hex.toString() : hex.substring(0, length);
    }

    public String encrypt(String plainText, String key, String iv) throws Exception {
        byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public String decrypt(String cipherText, String key, String iv) throws Exception {
        byte[] decrypted = getCipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private Cipher getCipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
