// AESUtil: the app's one AES scheme. It encrypts the MP login passwords kept in the app's cloud
// account list (func.SwapAccountActivity uploads them encrypted and decrypts what it downloads) and,
// through ToolUtil.aesDecrypt / ToolUtil.aesPassword, decrypts the secrets the backend sends (the
// mobile-login URL, stored timer passwords).
// Scheme: AES/CBC/PKCS5Padding, IV = the first 16 key bytes, Base64 text (android.util.Base64.DEFAULT,
// so long results carry line breaks; decrypt ignores whitespace and takes the URL-safe alphabet too).
// Key text: the system property "weixiaobao.aes.key", else DEFAULT_KEY (a local placeholder, not the
// real backend's key); key bytes = its UTF-8 bytes when 16, 24 or 32 long, otherwise their MD5.
package com.solvevex.weixiaobao.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /** System property that overrides the key. */
    public static final String KEY_PROPERTY = "weixiaobao.aes.key";
    /** Key used when the property is not set (local builds and the stand-in server only). */
    public static final String DEFAULT_KEY = "wxb-local-aes-16";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private AESUtil() {
    }

    /** The key text in force: the property when set, else DEFAULT_KEY. */
    public static String keyText() {
        String text = System.getProperty(KEY_PROPERTY);
        return text == null || text.length() == 0 ? DEFAULT_KEY : text;
    }

    /** The Base64 cipher text of {@code plain} (null counts as "") under the key in force. */
    public static String encrypt(String plain) {
        return encrypt(plain, keyText());
    }

    /** The plain text of a cipher text made under the key in force; "" when it is not valid. */
    public static String decrypt(String cipherText) {
        return decrypt(cipherText, keyText());
    }

    /** The Base64 cipher text of {@code plain} (null counts as "") under the key; "" when encryption fails. */
    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal((plain == null ? "" : plain).getBytes(UTF8)), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The plain text of a cipher text made under the key; "" for an empty, null or invalid text. */
    public static String decrypt(String cipherText, String key) {
        if (cipherText == null || cipherText.trim().length() == 0) {
            return "";
        }
        try {
            String b64 = cipherText.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(b64, Base64.DEFAULT)), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = (key == null ? "" : key).getBytes(UTF8);
        if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
            raw = MessageDigest.getInstance("MD5").digest(raw);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(Arrays.copyOf(raw, 16)));
        return cipher;
    }
}
