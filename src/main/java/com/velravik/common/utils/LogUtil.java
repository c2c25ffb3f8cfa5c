/*
 * Wraps android.util.Log so every call is gated by isPrint; when it is false, each method skips
 * Log and returns -1. Single-argument forms take the tag from the calling class through the stack
 * trace and add a timestamp, varargs forms join their arguments with spaces, and Object-tag forms
 * use the tag object's class name. compressZip writes a line only when a zip stream is set.
 */
package com.velravik.common.utils;

import android.util.Log;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.zip.ZipOutputStream;

/**
 * Log工具，类似android.util.Log。 单参数方法的tag自动产生，格式: className。
 */
public class LogUtil {

    /**
     * As a compile-time false constant, it makes every ternary below take its -1 branch, so no Log
     * method is reached.
     */
    public static final boolean isPrint = false;
    private static final boolean SAVE_LOG = false;

    private LogUtil() {
    }

    /**
     * Appends " ---- " and the current time, formatted for the default locale, to the message.
     */
    public static String formatMsg(String msg) {
        return msg + " ---- " + (new Date(System.currentTimeMillis())).toLocaleString();
    }

    public static int v(String msg) {
        return (isPrint ? LogUtil.v(getRunClassName(), formatMsg(msg)) : -1);
    }

    public static int d(String msg) {
        return (isPrint ? LogUtil.d(getRunClassName(), formatMsg(msg)) : -1);
    }

    public static int i(String msg) {
        return (isPrint ? LogUtil.i(getRunClassName(), formatMsg(msg)) : -1);
    }

    public static int w(String msg) {
        return (isPrint ? LogUtil.w(getRunClassName(), formatMsg(msg)) : -1);
    }

    public static int e(String msg) {
        return (isPrint ? LogUtil.e(getRunClassName(), formatMsg(msg)) : -1);
    }

    /**
     * msg.toString() runs only when isPrint is true, and a null msg then throws
     * NullPointerException.
     */
    public static int v(Object msg) {
        return (isPrint ? LogUtil.v(getRunClassName(), formatMsg(msg.toString())) : -1);
    }

    public static int d(Object msg) {
        return (isPrint ? LogUtil.d(getRunClassName(), formatMsg(msg.toString())) : -1);
    }

    public static int i(Object msg) {
        return (isPrint ? LogUtil.i(getRunClassName(), formatMsg(msg.toString())) : -1);
    }

    public static int w(Object msg) {
        return (isPrint ? LogUtil.w(getRunClassName(), formatMsg(msg.toString())) : -1);
    }

    public static int e(Object msg) {
        return (isPrint ? LogUtil.e(getRunClassName(), formatMsg(msg.toString())) : -1);
    }

    public static int v(String tag, String msg) {
        return (isPrint ? Log.v(tag, msg) : -1);
    }

    public static int d(String tag, String msg) {
        return (isPrint ? Log.d(tag, msg) : -1);
    }

    public static int i(String tag, String msg) {
        return (isPrint ? Log.i(tag, msg) : -1);
    }

    public static int w(String tag, String msg) {
        return (isPrint ? Log.w(tag, msg) : -1);
    }

    public static int e(String tag, String msg) {
        return (isPrint ? Log.e(tag, msg) : -1);
    }

    /**
     * Reached when the arguments after the tag are not a single String, or when there are more of
     * them, since a (String, String) call resolves to the overload above.
     */
    public static int v(String tag, Object... msg) {
        return (isPrint ? Log.v(tag, getLogMessage(msg)) : -1);
    }

    public static int d(String tag, Object... msg) {
        return (isPrint ? Log.d(tag, getLogMessage(msg)) : -1);
    }

    public static int i(String tag, Object... msg) {
        return (isPrint ? Log.i(tag, getLogMessage(msg)) : -1);
    }

    public static int w(String tag, Object... msg) {
        return (isPrint ? Log.w(tag, getLogMessage(msg)) : -1);
    }

    public static int e(String tag, Object... msg) {
        return (isPrint ? Log.e(tag, getLogMessage(msg)) : -1);
    }

    /**
     * A null or empty array gives ""; null elements are skipped and each kept element is followed
     * by a space, so ("a", null, 3) gives "a 3 ".
     */
    private static String getLogMessage(Object... msg) {
        if (msg != null && msg.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (Object s : msg) {
                if (msg != null && s != null) {
                    sb.append(s.toString()).append(' ');
                }
            }
            return sb.toString();
        }
        return "";
    }

    public static int v(String tag, String msg, Throwable tr) {
        return (isPrint ? Log.v(tag, msg, tr) : -1);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return (isPrint ? Log.d(tag, msg, tr) : -1);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return (isPrint ? Log.i(tag, msg, tr) : -1);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return (isPrint ? Log.w(tag, msg, tr) : -1);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return (isPrint ? Log.e(tag, msg, tr) : -1);
    }

    /**
     * The tag is the simple name of the tag object's runtime class; a String tag picks the
     * (String, String) overload instead.
     */
    public static int v(Object tag, String msg) {
        return (isPrint ? Log.v(tag.getClass().getSimpleName(), msg) : -1);
    }

    public static int d(Object tag, String msg) {
        return (isPrint ? Log.d(tag.getClass().getSimpleName(), msg) : -1);
    }

    public static int i(Object tag, String msg) {
        return (isPrint ? Log.i(tag.getClass().getSimpleName(), msg) : -1);
    }

    public static int w(Object tag, String msg) {
        return (isPrint ? Log.w(tag.getClass().getSimpleName(), msg) : -1);
    }

    public static int e(Object tag, String msg) {
        return (isPrint ? Log.e(tag.getClass().getSimpleName(), msg) : -1);
    }

    private static String getRunClassName() {
        // Index 4 counts frames from the top of the current thread's stack, so the chosen frame
        // depends on how many calls lie between the logging caller and here.
        String className = Thread.currentThread().getStackTrace()[4]
                .getClassName();
        // lastIndexOf gives -1 when there is no dot, so the +1 yields 0 and the whole name is
        // kept; "a.b.Foo" gives "Foo", and "a.b.Outer$Inner" gives "Outer$Inner".
        int lastIndex = className.lastIndexOf('.') + 1;
        return className.substring(lastIndex);
    }

    static private FileOutputStream fos = null;
    static private ZipOutputStream outputStream =  null;
    public static void initZip(String userName, String password) {
    }

    /**
     * Adds a newline and writes the UTF-8 bytes, catching any exception and printing its stack
     * trace, so callers never see a write failure.
     */
    public static void compressZip(String data) {
        if (outputStream != null) {
            try {
                data += "\n";
                outputStream.write(data.getBytes("utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void uninitZip() {
    }
}
