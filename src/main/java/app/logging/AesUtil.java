/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. The string methods convert text to bytes and call encryptBytes or
 * decryptBytes, which build the key and IV from plain strings through createKey and createIv. No
 * method here lets an exception escape to the caller except decodeBase64: errors are printed and
 * become a null result, so callers must check for null.
 */
package app.logging;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /**
     * Reverses encrypt: Base64 text goes to ciphertext bytes, then to plaintext bytes, then to a
     * UTF-8 string. The key and IV must normalise to the same 16 characters used when encrypting.
     * Any cipher error, including a wrong key or corrupt data, comes back from decryptBytes as
     * null and is returned as null.
     */
    public static String decrypt(String data, String key, String iv) {
        String result = null;

        byte[] encrypted = null;
        try {
            // Malformed Base64 throws here and is caught, which leaves encrypted null. Cipher
            // rejects a null input, so the failure is caught again inside decryptBytes.
            encrypted = decodeBase64(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] decrypted = decryptBytes(encrypted, key, iv);
        if (decrypted != null) {
            try {
                result = new String(decrypted, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Pads with '0' or truncates to exactly 16 characters, so any string, including null, yields a
     * key. For example, "abc" becomes "abc0000000000000" and a 20-character key keeps only its
     * first 16. The byte length is 16, which gives AES-128, only when all 16 characters are
     * single-byte in UTF-8.
     */
    private static SecretKeySpec createKey(String key) {
        if (key == null) {
            key = "";
        }

        StringBuffer buffer = new StringBuffer(16);
        buffer.append(key);

        while (buffer.length() < 16) {
            buffer.append("0");
        }

        if (buffer.length() > 16) {
            buffer.setLength(16);
        }

        byte[] keyBytes = null;
        try {
            keyBytes = buffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new SecretKeySpec(keyBytes, "AES");
    }


    /**
     * * 解码 * @param base64 Base64编码的加密字符串 * @return 解码后加密字符串的字节数组 * @throws Exception
     */
    public static byte[] decodeBase64(String base64) throws Exception {
        // Null and empty input both give null rather than an empty array.
        if (base64 == null || base64.isEmpty()) {
            return null;
        } else {
            return Base64.decode(base64, Base64.DEFAULT);
        }
    }

    /**
     * * 编码 * @param data * 加密过的字节数组 * @return Base64编码的加密字符串
     */
    public static String encodeBase64(byte[] data) {
        // Base64.DEFAULT wraps the output at 76 characters and ends it with a newline, so the
        // returned text contains line breaks. decodeBase64 accepts them back.
        return new String(Base64.encode(data, Base64.DEFAULT));
    }

    /**
     * A null IV normalises to sixteen '0' characters. Text encrypted here can be decrypted with a
     * null, "", "0" or "0000" IV, since all of them pad to the same value.
     */
    public static String encrypt(String data, String key) {
        return encrypt(data, key, null);
    }

    /**
     * Creates a new Cipher on each call, so nothing is shared between calls. A wrong key or IV
     * usually ends in a padding exception, which is caught and gives null.
     */
    public static byte[] decryptBytes(byte[] data, String key, String iv) {
        byte[] result = null;

        try {
            SecretKeySpec keySpec = createKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, createIv(iv));
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Mirrors decryptBytes in ENCRYPT_MODE. With PKCS5 padding the output is always a whole number
     * of 16-byte blocks, for example 16 bytes of input become 32.
     */
    public static byte[] encryptBytes(byte[] data, String key, String iv) {
        byte[] result = null;

        try {
            SecretKeySpec keySpec = createKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, createIv(iv));
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Applies the same rule as createKey: "123" becomes "1230000000000000". Sixteen single-byte
     * characters match the 16-byte AES block size that CBC mode requires for the IV.
     */
    private static IvParameterSpec createIv(String iv) {
        if (iv == null) {
            iv = "";
        }

        StringBuffer buffer = new StringBuffer(16);
        buffer.append(iv);

        while (buffer.length() < 16) {
            buffer.append("0");
        }

        if (buffer.length() > 16) {
            buffer.setLength(16);
        }

        byte[] ivBytes = null;
        try {
            ivBytes = buffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new IvParameterSpec(ivBytes);
    }

    public static String encrypt(String data, String key, String iv) {
        byte[] plain = null;

        try {
            // Null data throws here and is caught, leaving plain null. The cipher then rejects it
            // inside encryptBytes and encrypt returns null.
            plain = data.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] encrypted = encryptBytes(plain, key, iv);
        // A failed encryption is passed on as null instead of being encoded.
        return encrypted == null ? null : encodeBase64(encrypted);
    }
}
