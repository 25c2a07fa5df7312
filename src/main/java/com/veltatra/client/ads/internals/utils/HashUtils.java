/*
 * Hex MD5 digests of strings, two digits per byte.
 */
package com.veltatra.client.ads.internals.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /** The lower-case hex MD5 digest of the UTF-8 bytes of {@code input}. */
    public static String hashString(String input) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte into 0 to 255, so -1 prints as ff, and %02x
            // keeps 10 as 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
