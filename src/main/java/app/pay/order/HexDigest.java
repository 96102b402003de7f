/*
 * Digests a byte array with a named MessageDigest and returns its first 16 bytes as 32 lowercase
 * hex characters. hash passes an algorithm name through hashToHex, hexDigest and digestBytes to
 * getDigest, which creates a new MessageDigest on each call.
 */
package app.pay.order;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HexDigest {

    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5',
                                             '6', '7', '8', '9', 'a', 'b',
                                             'c', 'd', 'e', 'f'};


    private static MessageDigest getDigest(String name) {
        try {
            return MessageDigest.getInstance(name);
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm becomes an unchecked IllegalStateException that carries the
            // original cause.
            throw new IllegalStateException("Could not find MessageDigest with algorithm \"" + name
                    + "\"", e);
        }
    }

    // Converts the first 16 bytes of the digest to 32 hex characters.
    private static char[] toHex(byte[] digest) {
        char[] ret = new char[32];
        for (int i = 0; i < ret.length; i += 2) {
            // The & 0xF drops the sign-extension bits: byte 0xA7 becomes int 0xFFFFFFA7, >>> 4
            // gives 0x0FFFFFFA, and the mask leaves 0xA, which is 'a'; the next line gives '7'.
            ret[i] = HEX_CHARS[digest[i / 2] >>> 4 & 0xF];
            ret[i + 1] = HEX_CHARS[digest[i / 2] & 0xF];
        }

        return ret;
    }

    private static byte[] digestBytes(String name, byte[] value) {
        return getDigest(name).digest(value);
    }

    private static char[] hexDigest(String name, byte[] value) {
        return toHex(digestBytes(name, value));
    }

    public static String hash(byte[] value) {
        return hashToHex("", value);
    }


    private static String hashToHex(String name, byte[] value) {
        char[] hash = hexDigest(name, value);
        return new String(hash);
    }
}
