package com.braredex.chat.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *
 * utility class for time computations.
 *
 */

public class TimeUtils {

    private TimeUtils(){

    }

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTime(long timestamp) {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe,
        // across callers of these static methods.
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        final Date netDate = new Date(timestamp);

        return sdf.format(netDate);
    }

    public static String getDate(long timestamp) {
        final SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd", Locale.getDefault());
        final Date netDate = new Date(timestamp);

        return sdf.format(netDate);
    }

    /**
     *
     * each chat header should have either today/yesterday as string. But, each sticky header must
     * have a unique id to maintain its uniqueness. when we operate on millis, values for each
     * day may lie between values for next day and and so on. Thus, there will not be any unique id
     * for any actual day of quantity 24 hours altogether.
     *
     * But when convert millis value to current date of format "ddMMyyyy", we get unique id due
     * to dimension reduction and information loss which is required.
     *
     * @param timestamp time in milliseconds
     * @return the day of the timestamp as a number of the form ddMMyyyy
     */

    public static long getDateAsHeaderId(long timestamp){

        final SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
        final Date netDate = new Date(timestamp);
        final String stringDate = sdf.format(netDate);

        // parseLong drops a leading zero in the day, yet ids stay unique per calendar day because
        // month and year keep fixed widths.
        return  Long.parseLong(stringDate);
    }


    /**
     * Get a relative description of how long ago the given time was.
     *
     * @param timestamp time in milliseconds, or in seconds if smaller than 1000000000000
     * @return relative time text, or null if the timestamp is not positive or lies in the future
     */
    public static String getTimeAgo(long timestamp) {

        // Values below 10^12 are taken as seconds, e.g. 1700000000 becomes 1700000000000. Zero and
        // negatives pass through and are rejected below.
        if (timestamp < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            timestamp *= SECOND_MILLIS;
        }

        final long now = System.currentTimeMillis();
        // Callers must handle null for non-positive timestamps and ones ahead of the device clock.
        if (timestamp <= 0 || timestamp > now) {
            return null;
        }

        // TODO: localize
        final long diff = now - timestamp;
        // Integer division truncates, so 125 minutes gives "2 hours ago". From 50 up to 89 minutes
        // the text is "an hour ago".
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            Date date = new Date(timestamp);
            SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy");
            return format.format(date);
        }
    }

    public static String getDayForChatHeader(long timestamp){

        if (timestamp < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            timestamp *= SECOND_MILLIS;
        }

        final long now = System.currentTimeMillis();
        if (timestamp <= 0 || timestamp > now) {
            return null;
        }

        final long diff = now - timestamp;

        // Today and Yesterday count 24-hour spans back from now, not calendar days.
        if(diff < DAY_MILLIS){
            return "Today";

        }else if(diff < 2*DAY_MILLIS){
            return "Yesterday";

        }else{
            Date date = new Date(timestamp);
            SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy");
            return format.format(date);
        }
    }
}
