/*
 * Gathers the string constants used as keys for push payload data maps, along with a set of
 * fare-related TYPE_ strings. FirebasePushMessagingService uses NOTIFICATION_TYPE to filter
 * messages and logs POST_TYPE, POST_ID and BADGE_COUNTS. It also adds CURRENT_TIME_MILLISECONDS
 * and NOTIFICATION_ID to the data map before that map travels in the notification intent.
 */
package com.braredex.fcm;

/**
 * Class contains constants for notification.
 */
public class NotificationConstant {

    public static final String TYPE_NEW_FARE_REQUEST = "new_fare_request";
    public static final String TYPE_DRIVER_ACCEPT_FARE_REQUEST = "driver_accept_fare_request";
    public static final String TYPE_FARE_START = "fare_start";
    public static final String TYPE_FARE_END = "fare_end";
    public static final String TYPE_FARE_CANCEL = "fare_cancel";

    /**
     * FirebasePushMessagingService does not show a notification-payload message that has any value
     * under this key.
     */
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String TITLE = "title";
    public static final String TOKEN = "token";
    public static final String FARE_REQ_DATE = "fare_req_date";
    public static final String PAYMENT_TYPE = "payment_type";
    public static final String MAKE = "make";
    public static final String LICENSE_PLATE = "license_plate";
    public static final String RATING = "rating";
    public static final String TRIP_TOKEN = "trip_token";
    public static final String BANKED_TOKEN = "banked_token";
    public static final String BONUS_TOKEN = "bonus_token";
    /**
     * These two entries are written by generateLocalNotification rather than received; their
     * values are the post time and the notification id as decimal strings.
     */
    public static final String CURRENT_TIME_MILLISECONDS = "current_time_milliseconds";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String VEHICLE_TYPE = "vehicle_type";
    /**
     * Map lookups are case-sensitive, so these camelCase keys match only entries spelled exactly
     * so, unlike the snake_case keys around them.
     */
    public static final String USER_ID = "userId";
    public static final String POST_TYPE = "postType";
    public static final String POST_ID = "postId";
    public static final String BADGE_COUNTS = "badgeCounts";

    public static final String CUSTOMER_NAME = "customer_name";
    public static final String CUSTOMER_PIC = "customer_pic";
    public static final String PICKUP_LAT = "pickup_lat";
    public static final String PICKUP_LNG = "pickup_lng";
    public static final String PICKUP_LOCATION = "pickup_location";
    public static final String DEST_LOCATION = "dest_location";
    public static final String DEST_LAT = "dest_lat";
    public static final String DEST_LNG = "dest_lng";
    public static final String DRIVER_NAME = "driver_name";

    public static final String DRIVER_ID = "driver_id";
    public static final String DRIVER_PIC = "driver_pic";
    public static final String DRIVER_CURRENT_LAT = "driver_current_lat";
    public static final String DRIVER_CURRENT_LNG = "driver_current_lng";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String ESTIMATED_TOKEN = "estimated_required_token";
    public static final String ESTIMATED_RIDE_TIME = "estimated_ride_time";
    public static final String FARE_ID = "fare_id";
}
