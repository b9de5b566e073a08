/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * URL-safe Base64 without padding or line breaks. Both directions derive the 16-byte key through
 * toKeyBytes and use the same fixed IV, so text produced by encrypt reads back through decrypt
 * given the same key string. Cipher failures come back as null rather than as exceptions.
 */
package com.taltedex.calendar.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    /**
     * Key size in bytes; 16 selects AES-128.
     */
    private static final int KEY_LENGTH = 16;
    /**
     * Its 16 ASCII characters give the 16-byte IV that CBC requires, one AES block.
     */
    private static final String IV_TEXT = "16-Bytes--String";

    public static String decrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        // Decoding sits outside the try, so malformed Base64 throws IllegalArgumentException to
        // the caller instead of returning null.
        final byte[] content = Base64.decode(text, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        try {
            final byte[] raw = toKeyBytes(key);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] ivText = IV_TEXT.getBytes();
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivText));
            byte[] original = cipher.doFinal(content);
            return new String(original, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | InvalidAlgorithmParameterException | IllegalBlockSizeException
                | BadPaddingException e) {
        }
        // Reached after any caught exception, for example a BadPaddingException when the key
        // differs from the one used to encrypt.
        return null;
    }

    public static String encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            final byte[] raw = toKeyBytes(key);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] ivText = IV_TEXT.getBytes();
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec,
                    new IvParameterSpec(ivText));
            return Base64.encodeToString(cipher.doFinal(text.getBytes()),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidAlgorithmParameterException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException e) {
            return null;
        }
    }

    // Pads or truncates the UTF-8 key bytes to 16 bytes.
    public static byte[] toKeyBytes(String key) throws UnsupportedEncodingException {
        // A null key throws NullPointerException here, and neither encrypt nor decrypt catches it.
        byte[] keyBytes = key.getBytes("UTF-8");
        byte[] retBytes = new byte[KEY_LENGTH];
        // For key "cal" the 3 bytes fill positions 0 to 2 and 13 zero bytes follow; a 20-byte key
        // keeps only its first 16 bytes.
        System.arraycopy(keyBytes, 0, retBytes, 0, Math.min(keyBytes.length, retBytes.length));
        return retBytes;
    }
}
