/*
 * Holds shared constants used across the app: string flags, activity request codes, user-type and
 * gender enums, product-style identifiers, and the keys used to pass values through intent extras
 * and bundles. The sender and the receiver of an extra must use the same key; for example, the
 * image and video upload services read BUNDLE_PROFILE_IMAGE_MAP and BUNDLE_PROFILE_VIDEO_PATH.
 */
package com.braredex.util;

public class Constants {

    public static final String PARAM_FREE = "free";
    public static final String PARAM_PREMIUM = "premium";

    /**
     * Boolean values sent as the strings "0" and "1" rather than as Java booleans.
     */
    public static final String FALSE = "0";
    public static final String TRUE = "1";
    /**
     * Request codes run from 101 to 105 with no repeats, so a result callback can tell which
     * request it is answering.
     */
    public static final int REQUEST_REFRESH = 101;
    public static final int REQUEST_FILTER = 102;
    public static final int REQUEST_EDIT_PHOTO = 103;
    public static final int REQUEST_UPDATE_GROUP = 104;
    public static final int REQUEST_GROUP_CREATE = 105;
    public static final long MAX_CLICK_INTERVAL = 500;
    public static final int EXTRA_DURATION_LIMIT = 15;
    /**
     * Package-private, so it is visible only inside com.braredex.util.
     */
    static final int MAX_ALLOWED_IMAGE_SIZE_IN_KB = 300;

    /**
     * The constant names double as values: name() gives "USER" or "ATTORNEY".
     */
    public enum USER_TYPE {
        USER, ATTORNEY
    }

    /**
     * name() gives "MALE", "FEMALE" or "OTHER".
     */
    public enum GENDER {
        MALE, FEMALE, OTHER
    }

    /**
     * Reverse-domain identifiers, one for each user type.
     */
    public static final String PARAM_PREMIUM_USER = "com.braredex.premium.user";
    public static final String PARAM_PREMIUM_ATTORNEY = "com.braredex.premium.attorney";

    /**
     * Three distinct short tags used as bundle keys.
     */
    public static final String BUNDLE_KEY_SUBSCRIPTION = "SUBS";
    public static final String BUNDLE_KEY_INAPP = "INAPP";
    public static final String BUNDLE_KEY_FREE = "FREE";

    /**
     * Like most keys below, this one's value is its own name, which keeps keys unique as long as
     * the names are unique.
     */
    public static final String BUNDLE_USER_TYPE = "BUNDLE_USER_TYPE";
    /**
     * ImageUploadService reads a HashMap<String, String> of slot names to file paths under this
     * key.
     */
    public static final String BUNDLE_PROFILE_IMAGE_MAP = "BUNDLE_PROFILE_IMAGE_MAP";

    public static final String BUNDLE_PREMIUM_AMOUNT = "BUNDLE_PREMIUM_AMOUNT";
    public static final String BUNDLE_PREMIUM_AMOUNT_MESSAGE = "BUNDLE_PREMIUM_AMOUNT_MESSAGE";
    public static final String BUNDLE_LOGIN_MODEL = "BUNDLE_LOGIN_MODEL";
    public static final String BUNDLE_COMPLETE_PROFILE_MODEL = "BUNDLE_COMPLETE_PROFILE_MODEL";
    public static final String BUNDLE_REGISTRATION_MODEL = "BUNDLE_REGISTRATION_MODEL";
    public static final String BUNDLE_USER_PROFILE_MODEL = "BUNDLE_USER_PROFILE_MODEL";
    public static final String BUNDLE_ATTORNEY_DESHBOARD_MODEL = "BUNDLE_ATTORNEY_DESHBOARD_MODEL";
    public static final String BUNDLE_OPEN_VIDEO_CAMERA = "BUNDLE_OPEN_VIDEO_CAMERA";

    public static final String BUNDLE_SELECTED_IMAGE_PATH = "BUNDLE_SELECTED_IMAGE_PATH";
    /**
     * VideoUploadService reads the video file path as a String under this key.
     */
    public static final String BUNDLE_PROFILE_VIDEO_PATH = "BUNDLE_PROFILE_VIDEO_PATH";
    public static final String BUNDLE_PROFILE_IMAGE = "BUNDLE_PROFILE_IMAGE";
    public static final String BUNDLE_USER_ID = "BUNDLE_USER_ID";
    public static final String BUNDLE_POST_ID = "BUNDLE_POST_ID";
    public static final String BUNDLE_SCREEN_TITLE = "BUNDLE_SCREEN_TITLE";
    public static final String BUNDLE_FROM_CRUSH_SCREEN = "BUNDLE_FROM_CRUSH_SCREEN";
    public static final String BUNDLE_FROM_INTREST_SCREEN = "BUNDLE_FROM_INTREST_SCREEN";
    public static final String BUNDLE_REQUIRE_REFRESH = "BUNDLE_REQUIRE_REFRESH";
    public static final String BUNDLE_FILTER_MODEL = "BUNDLE_FILTER_MODEL";
    public static final String BUNDLE_IS_FROM_PUSH_NOTIFICATION = "BUNDLE_IS_FROM_PUSH_NOTIFICATION";
    public static final String BUNDLE_IS_FIRST_TIME = "BUNDLE_IS_FIRST_TIME";
    public static final String BUNDLE_IS_RESET_PASSWORD = "BUNDLE_IS_RESET_PASSWORD";
    public static final String BUNDLE_SHOW_WALK_THROUGH = "BUNDLE_SHOW_WALK_THROUGH";
    public static final String BUNDLE_SHOW_BACK_BUTTON = "BUNDLE_SHOW_BACK_BUTTON";
    public static final String BUNDLE_WEB_PAGE_DATA = "BUNDLE_WEB_PAGE_DATA";
    public static final String BUNDLE_CHAT_TYPE = "BUNDLE_CHAT_TYPE";
    public static final String BUNDLE_DISCOVER_MODEL = "BUNDLE_DISCOVER_MODEL";
    public static final String BUNDLE_FILTER_CLEAR = "BUNDLE_FILTER_CLEAR";

    public static final String BUNDLE_KEY_NOTIFICATION = "BUNDLE_KEY_NOTIFICATION";
    public static final String BUNDLE_POSITION = "BUNDLE_POSITION";
    public static final String BUNDLE_GRID_IMAGE_POSITION = "BUNDLE_GRID_IMAGE_POSITION";
    public static final String BUNDLE_IMAGE_LIST = "BUNDLE_IMAGE_LIST";
    public static final String BUNDLE_ATTORNEY_RATING = "BUNDLE_ATTORNEY_RATING";
    public static final String BUNDLE_ATTORNEY_ID = "BUNDLE_ATTORNEY_ID";
    public static final String BUNDLE_ATTORNEY_NAME = "BUNDLE_ATTORNEY_NAME";
    /**
     * The only bundle key whose value is in lowercase and differs from its name.
     */
    public static final String BUNDLE_DIALOG = "dialog";

}
