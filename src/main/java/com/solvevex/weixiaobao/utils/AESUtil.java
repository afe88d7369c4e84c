// AESUtil: encrypts the MP login passwords that are kept in the app's cloud account list
// (func.SwapAccountActivity uploads them encrypted and decrypts what it downloads).
// AES/CBC with a random 16-byte IV put in front of the cipher text, zero padding, Base64 text
// (android.util.Base64.DEFAULT, so long results carry line breaks; decrypt accepts them or not).
// The key is the UTF-8 text of the system property "weixiaobao.aes.key" (else DEFAULT_KEY),
// zero-filled / cut to 16, 24 or 32 bytes (AES-128/192/256).
package com.solvevex.weixiaobao.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /** System property that overrides the key. */
    public static final String KEY_PROPERTY = "weixiaobao.aes.key";
    /** Key used when the property is not set. */
    public static final String DEFAULT_KEY = "WxbCloudMpPass16";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/NoPadding";
    private static final int BLOCK = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private AESUtil() {
    }

    /** The Base64 cipher text of {@code plain} (null counts as ""); "" when encryption fails. */
    public static String encrypt(String plain) {
        try {
            byte[] data = (plain == null ? "" : plain).getBytes(UTF8);
            int padded = (data.length + BLOCK - 1) / BLOCK * BLOCK;
            byte[] input = Arrays.copyOf(data, padded);
            byte[] iv = new byte[BLOCK];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(input);
            byte[] out = new byte[BLOCK + encrypted.length];
            System.arraycopy(iv, 0, out, 0, BLOCK);
            System.arraycopy(encrypted, 0, out, BLOCK, encrypted.length);
            return Base64.encodeToString(out, Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The plain text of a cipher text made by {@link #encrypt} (trailing zero padding removed);
     * "" for an empty or null text and for one that is not valid (bad Base64, wrong length or key).
     */
    public static String decrypt(String cipherText) {
        if (cipherText == null || cipherText.trim().length() == 0) {
            return "";
        }
        try {
            byte[] all = Base64.decode(cipherText, Base64.DEFAULT);
            if (all.length < BLOCK || all.length % BLOCK != 0) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, BLOCK));
            byte[] plain = cipher.doFinal(all, BLOCK, all.length - BLOCK);
            int end = plain.length;
            while (end > 0 && plain[end - 1] == 0) {
                end--;
            }
            return new String(plain, 0, end, UTF8);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static SecretKeySpec key() {
        String text = System.getProperty(KEY_PROPERTY);
        if (text == null || text.length() == 0) {
            text = DEFAULT_KEY;
        }
        byte[] raw = text.getBytes(UTF8);
        int size = raw.length <= 16 ? 16 : raw.length <= 24 ? 24 : 32;
        return new SecretKeySpec(Arrays.copyOf(raw, size), "AES");
    }
}
