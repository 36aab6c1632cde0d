/*
 * Shared constants for the chat code: event names, dialog and file type labels, keys and fallback
 * values for user profile data, size and click limits, a sample config file name and status codes
 * used by network handling.
 */
package com.braredex.chat.utils.chat;

public class Const {


    public static final String PRESENCE_CHANGE = "PRESENCE_CHANGE";
    public static final String UPDATE_CONTACT = "UPDATE_CONTACT";
    public static final String REFRESH_ADAPTER = "REFRESH_ADAPTER";

    public static final String TYPE_PRIVATE = "Private";
    public static final String TYPE_GROUP = "Group";

    public static final String FILE_TYPE_IMAGE = "image";
    public static final String FILE_TYPE_VIDEO = "video";
    public static final String FILE_TYPE_FILE = "file";


    public static final String TYPE_CREATE_NEW_MESSAGE_PRIVATE_CHAT = "message_private_chat";


    public static final String DEFUALT_STATUS = "Hey! Let's Chat on Braredex";
    public static final String DEFUALT_IMAGE = "https://lh3.googleusercontent.com/-sl8fpGPS-RE/URqu_BOkfgI/AAAAAAAAAbs/Dg2Fv-JxOeg/s1024/Russian%252520Ridge%252520Sunset.jpg";
    /**
     * QbUsersHolder reads these two keys from a user's JSON custom data, and uses DEFUALT_STATUS
     * when that data is absent or lacks a key.
     */
    public static final String KEY_STATUS = "USER_STATUS";
    public static final String KEY_PROFILE = "USER_PROFILE";


    public static final int MAX_WORD_COUNT = 200;
    public static final int MAX_FILESIZE = 32;


    public static final long MAX_CLICK_INTERVAL = 1000;

    public static final String SAMPLE_CONFIG_FILE_NAME = "sample_config.json";


    public static final int STATUS_CODE_TIMEOUT= -1;
    public static final int STATUS_CODE_0 = 0;
    public static final int STATUS_CODE_404 = 404;
    public static final int STATUS_CODE_401 = 401;


}
