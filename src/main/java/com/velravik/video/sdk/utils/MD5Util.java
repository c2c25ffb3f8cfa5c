/*
 * Digests a UTF-8 string or a file's bytes with MD5 and formats the result through one shared hex
 * routine. Each call makes a fresh MessageDigest, so no digest state is shared between calls or
 * threads.
 */
package com.velravik.video.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Lower-case hex MD5 digests. */
public class MD5Util {

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen; it is
            // rethrown unchecked so that callers need not handle a checked exception.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes exactly two digits, so a 16-byte MD5 gives 32 characters, and 0x0a
            // prints as 0a.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    public static String MD5Hash(String text) {
        return toHex(newDigest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Returns null when the file cannot be read. */
    public static String calculateMD5(File file) {
        MessageDigest digest = newDigest();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int len;
            // With an 8192-byte buffer, read returns -1 only at end of file, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } catch (IOException e) {
            return null;
        }
        return toHex(digest.digest());
    }
}
