/*
 * Checks the format of user input: an e-mail shape, a dotted IPv4 address, and a fixed-length
 * digit string. Each check returns false for null.
 */
package com.velravik.video.pad.utils;

import java.util.regex.Pattern;

public class PatternMatchUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isEmailAddress(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isIpAddress(String str) {
        return str != null && IP.matcher(str).matches();
    }

    /**
     * True when str is made of exactly length digits.
     */
    public static boolean isNumber(String str, int length) {
        // The regex is built on each call; length 4 gives \d{4}, so "0123" passes and "123" fails.
        return str != null && str.matches("\\d{" + length + "}");
    }
}
