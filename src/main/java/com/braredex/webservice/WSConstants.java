/*
 * Constants for the web-service layer: the base URL, endpoint paths and request field names that
 * WSCallback binds in its annotations, plus public values such as statuses, user types, paging
 * sizes, response keys and MIME types. Endpoint paths and most field names are package-private
 * compile-time constants, since Retrofit annotation arguments must be constants. The public ones
 * can be used from other packages. Nothing here changes at run time except the base URL, which is
 * read once when the class is initialised.
 */
package com.braredex.webservice;

public class WSConstants {
    /**
     * Taken from the braredex.api.url system property when it is set, otherwise from the default.
     * Retrofit rejects a base URL that does not end with a slash, so any override needs one too.
     */
    static final String WS_BASE_API_URL = System.getProperty("braredex.api.url", "https://api.matchservice.example/api/");

    /**
     * These are package-private, so only code in this package can read them.
     */
    static final int WS_CONNECTION_TIMEOUT = 120;
    static final int WS_READ_TIMEOUT = 120;

    public static final String WS_HEADER_AUTHORIZATION = "Authorization";
    public static final String WS_HEADER_CONTENT_TYPE = "Content-Type";

    public static final String WS_HEADER_CONTENT_TYPE_JSON = "application/json";
    /**
     * Endpoint paths have no leading slash, so Retrofit appends them to the base URL's path; a
     * leading slash would replace that path instead.
     */
    static final String WS_METHOD_LOGIN = "login";
    static final String WS_METHOD_USER_FORGOT_PASSWORD = "forgotPasswordMail";
    static final String WS_METHOD_USER_REGISTER = "userRegister";
    static final String WS_METHOD_ADD_UPDATE_DEVICE_ID = "addUpdateDeviceId";
    static final String WS_METHOD_GET_COUNTRY_LIST = "getCountryList/{user_type}";
    static final String WS_METHOD_GET_STATE_LIST = "getStateListByCountryId/{country_id}";
    static final String WS_METHOD_GET_USER_PROFILE = "getUserProfile/{user_id}";
    static final String WS_METHOD_ADD_EDIT_PROFILE = "addEditProfile/{user_id}";
    static final String WS_METHOD_GET_EDUCATION = "getEducation";
    static final String WS_METHOD_GET_REQUEST_LIST = "getRequestList";
    static final String WS_METHOD_LOGOUT = "logout";
    static final String WS_METHOD_ADD_UPDATE_IMAGES = "addUpdateImages/{user_id}";
    static final String WS_METHOD_UPLOAD_PROFILE_VIDEO = "uploadProfileVideo/{user_id}";
    static final String WS_METHOD_GET_INTEREST_LIST = "getInterestList";
    static final String WS_METHOD_DISCOVER_USER = "discoverUser/{user_id}";
    static final String WS_METHOD_GET_CRUSH_LIST = "getCrushList";
    static final String WS_METHOD_CHANGE_PASSWORD = "changePassword";
    static final String WS_METHOD_GET_USER_SETTINGS = "getUserSettings";
    static final String WS_METHOD_SEND_REQUEST = "sendRequest";
    static final String WS_METHOD_ACCEPT_REJECT_REQUEST = "acceptRejectRequest";
    static final String WS_METHOD_GET_ATTORNEY_LISTS = "getApprovedAttorneyList";
    static final String WS_METHOD_ADD_QBDIALOG_ID = "addQBDialogId";
    static final String WS_METHOD_ATTORNEY_CLIENT_LIST = "getAttornyClientList";
    static final String WS_METHOD_GET_NOTIFICATION_LISTS = "getNotificationLists";
    static final String WS_METHOD_REPORT_ABUSE = "reportAbuse";
    static final String WS_METHOD_UPDATE_DASHBOARD_SETTINGS = "updateDashBoardSettings";
    /**
     * These two paths use snake case or a single word, unlike the camel-case paths around them.
     * Each is a case-sensitive part of the URL and must be kept exactly.
     */
    static final String WS_METHOD_GET_CLIENT_TOKEN_FOR_PAYPAL = "client_token";
    static final String WS_METHOD_CHECKOUT_FOR_PAYPAL = "checkout";
    static final String WS_METHOD_ADD_ATTORNEY_RATING_REVIEW = "addEditAttorneyRatings";
    static final String WS_METHOD_ATTORNEY_RATING_LIST = "getAttorneyRatings";
    static final String WS_METHOD_NOTIFY_ATTORNEY = "sendEmailReminder";
    static final String WS_METHOD_CHECK_ATTORNEY_TYPE = "checkAttorneyAccType";

    /**
     * Holds the same value as WS_PARAM_COUNTRY_ID; this one names the state-list path placeholder,
     * the other a multipart part.
     */
    static final String WS_PARAM_COUNTRY_ID_FOR_STATE = "country_id";
    static final String WS_PARAM_USER_TYPE = "user_type";
    static final String WS_PARAM_USERNAME = "username";
    static final String WS_PARAM_ID = "id";
    static final String WS_PARAM_PASSWORD = "password";
    static final String WS_PARAM_EMAIL = "email";
    static final String WS_PARAM_FULL_NAME = "full_name";
    static final String WS_PARAM_ABOUT_ME = "about_me";
    static final String WS_PARAM_BIRTHDAY = "birthday";
    static final String WS_PARAM_LIVE_IN = "live_in";
    static final String WS_PARAM_CITIZEN_OF = "citizen_of";
    static final String WS_PARAM_EDUCATION = "education";
    static final String WS_PARAM_GENDER = "gender";
    static final String WS_PARAM_INTERESTED_IN = "interested_in";
    static final String WS_PARAM_HAVE_CHILD = "have_child";
    static final String WS_PARAM_WANT_CHILD = "want_child";
    static final String WS_PARAM_I_SMOKE = "i_smoke";
    static final String WS_PARAM_I_DRINK = "i_drink";
    static final String WS_PARAM_COUNTRY_ID = "country_id";
    static final String WS_PARAM_STATE_ID = "state_id";
    static final String WS_PARAM_IS_PROFILE_COMPLETE = "is_profile_complete";
    static final String WS_PARAM_DEVICE_ID = "device_id";
    /**
     * user_id is used both as a path placeholder name and as a query parameter name.
     */
    static final String WS_PARAM_USER_ID = "user_id";
    static final String WS_PARAM_DEVICE_TYPE = "device_type";
    static final String WS_PARAM_REQ_STATUS = "req_status";
    static final String WS_PARAM_PAGE = "page";
    static final String WS_PARAM_LIMIT = "limit";
    static final String WS_PARAM_FIRM_NAME = "name_of_firm";
    static final String WS_PARAM_LICENSE_NUMBER = "license_no";
    static final String WS_PARAM_PAY_PAL_EMAIL = "paypal_email_address";
    static final String WS_PARAM_ATTORNEY_EXPERIANCE = "experience";
    static final String WS_PARAM_CRUSH_ID = "crush_id";
    static final String WS_PARAM_NEW_PASSWORD = "newPassword";
    static final String WS_PARAM_OLD_PASSWORD = "oldPassword";
    static final String WS_PARAM_INT_ID = "int_id";
    static final String WS_PARAM_IDS = "ids";
    static final String WS_PARAM_DIALG_ID = "dialg_id";
    static final String WS_PARAM_GRP_DIALG_ID = "grp_dialg_id";
    static final String WS_PARAM_NEW_MESSAGE = "new_message";
    static final String WS_PARAM_NEW_MATCH = "new_match";
    static final String WS_PARAM_NEW_CLIENTS = "new_clients";
    static final String WS_PARAM_ABUSER_ID = "abuser_id";
    static final String WS_PARAM_REPORT = "report";
    static final String WS_PARAM_ATTORNEY_ID = "attorney_id";
    static final String WS_PARAM_AMOUNT = "amount";
    static final String WS_PARAM_NONCE = "nonce";
    static final String WS_PARAM_FACEBOOK_ID = "fbId";
    static final String WS_PARAM_STAR = "star";

    public static final String WS_PARAM_AGE_RANGE = "age_range";
    public static final String WS_PARAM_PROFILE_URL = "profile_url";
    public static final String WS_PARAM_PROFILE_PIC_1 = "profile_pic_1";
    public static final String WS_PARAM_PROFILE_PIC_2 = "profile_pic_2";
    public static final String WS_PARAM_PROFILE_PIC_3 = "profile_pic_3";
    public static final String WS_PARAM_PROFILE_PIC_4 = "profile_pic_4";
    public static final String WS_PARAM_PROFILE_PIC_5 = "profile_pic_5";
    public static final String WS_PARAM_PROFILE_PIC_6 = "profile_pic_6";
    public static final String WS_PARAM_LICENSE_PHOTO = "license_photo";
    public static final String WS_PARAM_VIDEO_URL = "video_url";

    /**
     * Paging starts at page 1, and the two limits give page sizes of 5 and 10.
     */
    public static final int DEFAULT_PAGE = 1;
    public static final int PAGE_LIMIT = 5;
    public static final int PAGE_LIMIT_10 = 10;
    /**
     * Comparisons with String.equals are case-sensitive, so a value must match this lowercase
     * spelling exactly.
     */
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_REQUEST = "requested";
    public static final String STATUS_REJECT = "rejected";
    public static final String STATUS_ACCEPT = "accepted";
    public static final String STATUS_CRUSH = "crush";
    public static final String STATUS_CANCEL = "cancelled";
    public static final String TYPE_ATTORNEY = "attorney";
    /**
     * TYPE_USERS and TYPE_USER hold the same string, so either one matches the same value.
     */
    public static final String TYPE_USERS = "user";
    public static final String TYPE_USER = "user";
    public static final String TYPE_MALE = "male";
    public static final String TYPE_FEMALE = "female";
    public static final String TYPE_OTHER = "other";
    public static final String TYPE_LOAD_MORE = "loadMore";
    /**
     * Yes and No are capitalised, unlike the lowercase status strings above.
     */
    public static final String STATUS_YES = "Yes";
    public static final String STATUS_NO = "No";
    public static final String PLATFORM_ANDROID = "android";
    /**
     * Distinct outcome codes from 0 to 6; success is 1 and failure is 0, so a zero value does not
     * mean success.
     */
    public static final int WS_STATUS_SUCCESS = 1;
    public static final int WS_STATUS_FAIL = 0;
    public static final int WS_STATUS_UNAUTHORIZED_ACCESS = 2;
    public static final int WS_STATUS_USER_NOT_FOUND = 3;
    public static final int WS_STATUS_USER_BLOCKED = 4;
    public static final int WS_STATUS_SUBSCRIPTION_ENDED = 5;
    public static final int WS_STATUS_REQUEST_LIMIT_REACHED = 6;
    /**
     * Response key strings, looked up by exact name.
     */
    public static final String WS_RESPONSE_DATA = "data";
    public static final String WS_RESPONSE_SETTINGS = "settings";
    public static final String WS_RESPONSE_REVIEW = "review";
    public static final String MIME_TYPE_TEXT = "text/plain";
    public static final String MIME_TYPE_IMAGE = "image/*";
    public static final String MIME_TYPE_VIDEO = "video/*";
}
