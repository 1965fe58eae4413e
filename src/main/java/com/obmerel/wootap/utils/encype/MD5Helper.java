/*
 * Hashes text with MD5 from java.security and writes the digest as hex.
 */
package com.obmerel.wootap.utils.encype;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Helper {

    private MD5Helper() {
    }

    /**
     * The 32-character lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String encrypt32(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // The 16-byte digest gives two hex digits per byte, 32 characters in all; writing each
            // half-byte separately keeps leading zeros, e.g. 0x0A becomes 0a.
            StringBuilder builder = new StringBuilder(32);
            for (byte b : digest) {
                builder.append(Character.forDigit((b >> 4) & 0xF, 16));
                builder.append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must supply MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
