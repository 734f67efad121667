package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Base64 of the text, AES/CBC/PKCS5Padding-encrypted with the key's and iv's bytes.
     */
    public static String encrypt(String text, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key must be 16, 24 or 32 UTF-8 bytes and the iv 16, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        // NO_WRAP keeps line breaks out of the result.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * This build has no decoder for hidden strings: it always throws, so callers fall back.
     */
    public static byte[] decrypt(String text, String key, String iv) throws GeneralSecurityException {
        // The arguments are not read.
        throw new GeneralSecurityException("AESCrypt.decrypt: no decoder in this build");
    }
}
