package com.velravik.video.pad.utils;

import android.content.Context;

import com.velravik.video.hd.pad.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Formats epoch milliseconds with the pattern in the default time zone.
     */
    public static String getDateTime(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * Same as getDateTime(long, String), in the zone named by timeZoneId (e.g. "GMT+08:00").
     */
    public static String getDateTime(long time, String pattern, String timeZoneId) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(time));
    }

    /**
     * The date group title of a message: the "today" text for today, else "yyyy-MM-dd".
     */
    public static String getDivideDate(Context context, long time) {
        String date = getDateTime(time, "yyyy-MM-dd");
        if (date.equals(getDateTime(System.currentTimeMillis(), "yyyy-MM-dd"))) {
            return context.getString(R.string.today);
        }
        return date;
    }

    /**
     * Parses time with the pattern; 0 when it cannot be parsed.
     */
    public static long convertStringTimeToLong(String time, String pattern) {
        return convertStringTimeToLong(time, pattern, TimeZone.getDefault().getID());
    }

    /**
     * Same as convertStringTimeToLong(String, String), reading the time in the zone timeZoneId.
     */
    public static long convertStringTimeToLong(String time, String pattern, String timeZoneId) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
