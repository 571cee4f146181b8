package com.samsung.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time zone Helper 클래스
 */
public class TimeZoneUtil {

    private TimeZoneUtil() {
    }

    /**
     * Reads text in the given pattern as a time of the given zone.
     */
    public static Date stringToDate(String text, String pattern, TimeZone timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        simpleDateFormat.setTimeZone(timeZone);
        try {
            return simpleDateFormat.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Cannot read date " + text + " as " + pattern, e);
        }
    }
}
