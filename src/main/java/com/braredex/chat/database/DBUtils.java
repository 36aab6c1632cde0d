/*
 * Holds the table names, column names and CREATE statements for the local chat store that
 * DatabaseHelper builds and queries. There are two tables: user, with five text-or-integer
 * columns, and dialog, which pairs an id with a message id.
 */
package com.braredex.chat.database;

public class DBUtils {

    /**
     * Passed to SQLiteOpenHelper by DatabaseHelper. Its onUpgrade is empty, so raising this number
     * leaves existing tables unchanged.
     */
    public final static int DATABASE_VERSION = 1;

    // Table Name
    public final static String USER_TABLE = "user";

    // Table Columns
    public final static String COLUMN_USER_ID = "id";
    public final static String COLUMN_USER_NAME = "name";
    public final static String COLUMN_USER_LOGIN = "title";
    public final static String COLUMN_USER_IMAGE = "image";
    public final static String COLUMN_USER_STATUS = "status";

    // database creation SQL statement
    static final String DB_CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + USER_TABLE + " ("
            + COLUMN_USER_ID + " INTEGER, "
            + COLUMN_USER_LOGIN + " TEXT, "
            + COLUMN_USER_NAME + " TEXT, "
            + COLUMN_USER_STATUS + " TEXT,  "
            + COLUMN_USER_IMAGE + " TEXT)";


    /**
     * The id column holds a user id, written by DatabaseHelper.insertmsg.
     */
    public static final String DIALOGS = "dialog";
    public static final String COLUMN_DIALOG_ID = "id";
    public static final String COLUMN_DIALOG_MESSAGE_ID = "msgid";

    // database creation SQL statement
    static final String DB_CREATE_DIALOG_TABLE = "CREATE TABLE IF NOT EXISTS " + DIALOGS + " ("
            + COLUMN_DIALOG_ID + " INTEGER, "
            + COLUMN_DIALOG_MESSAGE_ID + " TEXT)";

    /**
     * The file name SQLiteOpenHelper opens in the app's database directory.
     */
    public static final String DATABASE_NAME = "joysales.db";

}
