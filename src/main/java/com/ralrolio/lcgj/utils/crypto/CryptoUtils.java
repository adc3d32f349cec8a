/*
 * Symmetric string encryption: encrypt turns UTF-8 text into Base64 cipher text, and decrypt
 * reverses it. Both go through one private helper that builds a fresh cipher from the key string
 * on every call.
 */
package com.ralrolio.lcgj.utils.crypto;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the first 8 bytes of the key, the cipher text in Base64.
 */
public class CryptoUtils {

    public static String encrypt(String text, String key) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decrypt(String text, String key) throws Exception {
        byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(data, "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = key.getBytes("UTF-8");
        // Keys shorter than 8 bytes are padded with zero bytes to the 8 that DESKeySpec needs.
        // Longer keys are kept whole, and only their first 8 bytes are used.
        byte[] keyBytes = Arrays.copyOf(raw, Math.max(8, raw.length));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
        return cipher;
    }
}
