package codec;

import java.nio.charset.StandardCharsets;

/**
 * The code hides its strings behind this call. No key is applied here: the bytes come back as they
 * are given, so a hidden string stays hidden.
 */
public class StringDecoder {
    public static String decode(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
