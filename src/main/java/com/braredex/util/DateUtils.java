/*
 * Converts date strings between SimpleDateFormat patterns, turns parsed dates into shifted
 * millisecond values, formats durations, and builds relative phrases such as "5 minutes ago". The
 * pattern constants are meant to be passed in as the format arguments. Every method creates its
 * own formatter on each call, so no formatter is shared between callers.
 */
package com.braredex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {


    public static final String DATE_FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_YYYY_MM_DD_HH_MM_SS_A = "yyyy-MM-dd hh:mm:ss a";
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DATE_FORMAT_YYYY = "yyyy";
    public static final String DATE_FORMAT_DD_MMMM = "dd MMMM ";
    public static final String DATE_FORMAT_DD_MMMM_HH_MM_A = "dd MMMM , hh:mm a";
    public static final String DATE_FORMAT_HH_MM_DD_MMMM = "hh:mm a, dd MMMM";
    public static final String DATE_FORMAT_DD_MMM_YYYY = "dd MMM, yyyy";
    public static final String DATE_FORMAT_HH_MM_SS = "HH:mm:ss";
    public static final String DATE_FORMAT_MMMM_DD_YYYY = "MMMM dd, yyyy";
    public static final String DATE_FORMAT_DD_MM_YYYY = "dd/MM/yyyy";
    public static final String DATE_FORMAT_YYYY_MM_DD_T_HH_MM_SS = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT_YYYY_MM_DD_T_HH_MM_SS_SSSZ = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String DATE_FORMAT_BIRTH_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String DATE_FORMAT_DD_MMM_HH_MM = "dd MMMM HH:mm";
    /**
     * Two zero-padded fields, used by convertTime for hours and minutes.
     */
    private static final String FORMAT = "%02d:%02d";
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    /**
     * 86,400,000, which still fits in an int.
     */
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Convert date
     *
     * @param currentFormat : Current format of involved date
     * @param newFormat     : New format which you want to convert
     * @param date          : Actual Date of which you want to change format.
     */
    public static String convertDate(String currentFormat, String newFormat, String date) {
        // With no locale argument these formatters use the device's default locale for month names
        // and AM/PM text. On a parse failure the method falls through and returns an empty string.
        SimpleDateFormat sdf = new SimpleDateFormat(currentFormat);
        SimpleDateFormat sdf1 = new SimpleDateFormat(newFormat);
        Date d;
        try {
            d = sdf.parse(date);
            return sdf1.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses in the device zone, then adds that zone's offset at the parsed date (raw offset, plus
     * DST savings only when DST is in effect then). For example, a zone at +5:30 with no DST adds
     * 19,800,000 ms. Returns 0 on a parse failure.
     */
    public static long convertDateToTimeStamp(String datePattern, String date) {

        // Month names and AM/PM markers follow the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        Date discoverDate;
        long timeStamp = 0;
        try {
            discoverDate = sdf.parse(date);
            timeStamp = discoverDate.getTime() + timeZone.getOffset(discoverDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Convert time
     *
     * @param milliseconds : How many milliseconds you want to convert to hours & minutes like 125.
     */
    public static String convertTime(long milliseconds) {
        // The minutes field is the total minutes minus whole hours. For example, 5,400,000 ms
        // gives 1 hour and 90 − 60 = 30 minutes, so the result is "01:30". Seconds are dropped,
        // and an hour count above 99 prints more than two digits.
        return String.format(FORMAT,
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)));
    }

    /**
     * Does the same as convertDate with the arguments in a different order. On a parse failure it
     * returns the empty finalDate.
     */
    public static String changeDateTimeFormat(String date, String currentFormat, String newFormat) {

        Date newDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(currentFormat);
        String finalDate = "";
        try {
            newDate = simpleDateFormat.parse(date);
            simpleDateFormat = new SimpleDateFormat(newFormat);
            finalDate = simpleDateFormat.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalDate;
    }

    /**
     * Unlike the methods above, this one passes a ParseException on to the caller instead of
     * returning an empty string.
     */
    public static String formatDateFromDateString(String inputFormat, String outputFormat,
                                                  String inputDate) throws ParseException {

        SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputFormat, Locale.getDefault());
        Date date = inputDateFormat.parse(inputDate);
        return outputDateFormat.format(date);
    }

    public static String getTimeAgo(long time) {
        // A value below 10^12 is treated as seconds and scaled to milliseconds. For example,
        // 1,600,000,000 becomes 1,600,000,000,000.
        if (time < 1000000000000L) {
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // A time in the future, or a time of zero or less, gives "just now" rather than a negative
        // phrase.
        if (time > now || time <= 0) {
            return "just now";
        }


        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 2 * HOUR_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            // From 48 hours on, the count of whole days is rounded down; for example, 50 hours
            // gives "2 days ago".
            return diff / DAY_MILLIS + " days ago";
        }
    }

}
