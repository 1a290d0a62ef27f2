package com.ixnevex.assembly.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Encoder {
    /** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String encode(String text) {
        return digest("MD5", text);
    }

    /** The digest of the text's UTF-8 bytes by the named algorithm, in lower-case hex. */
    public static String digest(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
