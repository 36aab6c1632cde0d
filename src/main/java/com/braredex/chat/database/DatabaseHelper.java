/*
 * Stores contacts and seen message ids in a local SQLite database whose schema comes from DBUtils.
 * Every method first reopens the shared writable handle if it is closed, then runs one statement.
 * In its finally block it calls close(), which is overridden to do nothing, so the handle stays
 * open. The read methods swallow any exception and return an empty list, false or null instead.
 * The database field must already be set, by onCreate or openDataBase, before any other method
 * runs, because each one calls isOpen on it.
 */
package com.braredex.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braredex.chat.models.ContactModel;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    /**
     * A single handle shared by every method. It is set in onCreate or openDataBase and kept open
     * between calls.
     */
    private SQLiteDatabase database;
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DBUtils.DATABASE_NAME, null, DBUtils.DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBUtils.DB_CREATE_USER_TABLE);
        db.execSQL(DBUtils.DB_CREATE_DIALOG_TABLE);
        // Caches the handle that exists on first creation, so the other methods can use it without
        // calling openDataBase.
        database = db;
    }

    /**
     * Does nothing, so a version change keeps the old tables and data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * opens the database
     */
    public void openDataBase() throws SQLException {
        // On first use this creates the file and runs onCreate. Later calls return the existing
        // writable handle.
        database = this.getWritableDatabase();
    }

    // Intentionally keeps the database open between calls.
    @Override
    public synchronized void close() {
    }

    public void insertUser(ContactModel model) {
        if (!database.isOpen()) {
            openDataBase();
        }
        try {
            final ContentValues cvalues = new ContentValues();
            cvalues.put(DBUtils.COLUMN_USER_ID, model.getUserid());
            cvalues.put(DBUtils.COLUMN_USER_LOGIN, model.getLogin());
            cvalues.put(DBUtils.COLUMN_USER_NAME, model.getName());
            cvalues.put(DBUtils.COLUMN_USER_STATUS, model.getStatus());
            cvalues.put(DBUtils.COLUMN_USER_IMAGE, model.getProfile());
            // The user table has no key or unique constraint on id. Inserting the same user twice
            // stores two rows, and isContactAvail can tell whether the id is already present.
            database.insert(DBUtils.USER_TABLE, null, cvalues);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // close() is the no-op override, so only the memory release has any effect here.
            close();
            SQLiteDatabase.releaseMemory();
        }
    }

    public void updateUser(ContactModel model) {
        if (!database.isOpen()) {
            openDataBase();
        }
        try {
            final ContentValues cvalues = new ContentValues();
            cvalues.put(DBUtils.COLUMN_USER_LOGIN, model.getLogin());
            cvalues.put(DBUtils.COLUMN_USER_NAME, model.getName());
            cvalues.put(DBUtils.COLUMN_USER_STATUS, model.getStatus());
            cvalues.put(DBUtils.COLUMN_USER_IMAGE, model.getProfile());

            String query = DBUtils.COLUMN_USER_ID + "=?";
            String[] args = new String[]{model.getUserid()};
            // Rewrites every row whose id matches. If none matches, nothing is changed and no row
            // is inserted.
            database.update(DBUtils.USER_TABLE, cvalues, query, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            close();
            SQLiteDatabase.releaseMemory();
        }
    }

    public void insertmsg(String userId, String msgId) {
        if (!database.isOpen()) {
            openDataBase();
        }
        try {
            final ContentValues cvalues = new ContentValues();
            // The user id goes into the dialog table's id column, next to the message id.
            cvalues.put(DBUtils.COLUMN_DIALOG_ID, userId);
            cvalues.put(DBUtils.COLUMN_DIALOG_MESSAGE_ID, msgId);

            database.insert(DBUtils.DIALOGS, null, cvalues);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            close();
            SQLiteDatabase.releaseMemory();
        }
    }

    public boolean isMessageAvail(String userId, String msgId) {
        if (!database.isOpen()) {
            openDataBase();
        }
        Cursor cur = null;
        try {
            // A row counts only when both the user id and the message id match.
            String query = DBUtils.COLUMN_DIALOG_ID + "=? and " + DBUtils.COLUMN_DIALOG_MESSAGE_ID + "=?";
            String[] args = new String[]{userId, msgId};
            cur = database.query(DBUtils.DIALOGS, new String[]{"*"}, query, args, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                // Returning from inside the try block still runs the finally block, which closes
                // the cursor.
                return true;
            }
        } catch (Exception ex) {

        } finally {
            close();
            if (cur != null) {
                cur.close();
                SQLiteDatabase.releaseMemory();
            }
        }
        // Reached when no row matches or when the query throws, because the catch is empty.
        return false;
    }

    public void deleteUser(String userId) {
        if (!database.isOpen()) {
            openDataBase();
        }
        try {
            String query = DBUtils.COLUMN_USER_ID + "=?";
            String[] args = new String[]{userId};
            database.delete(DBUtils.USER_TABLE, query, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Unlike the insert and update methods, this one does not call releaseMemory.
            close();
        }
    }

    public ArrayList<ContactModel> getConactList(String users) {
        ArrayList<ContactModel> userList = new ArrayList<>();
        if (!database.isOpen()) {
            openDataBase();
        }
        Cursor cursor = null;
        try {
            ArrayList<String> args = new ArrayList<>();
            StringBuilder placeholders = new StringBuilder();
            // Builds one placeholder per non-empty trimmed id. For example, "3, 7,,9" gives
            // "?,?,?" with the arguments 3, 7 and 9, and the empty piece is skipped.
            for (String id : users.split(",")) {
                String value = id.trim();
                if (value.isEmpty()) {
                    continue;
                }
                if (placeholders.length() > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                args.add(value);
            }
            // Selects the users whose id is NOT in the given list, so the listed ids are excluded
            // from the result.
            String sql = "select * from " + DBUtils.USER_TABLE + " where " + DBUtils.COLUMN_USER_ID + " not in (" + placeholders + ")";
            cursor = database.rawQuery(sql, args.toArray(new String[0]));
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Reads exactly getCount rows, moving to the next row after each one.
                for (int i = 0; i < cursor.getCount(); i++) {
                    ContactModel model = new ContactModel();
                    model.setUserid(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_ID)));
                    model.setLogin(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_LOGIN)));
                    model.setName(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_NAME)));
                    model.setProfile(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_IMAGE)));
                    model.setStatus(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_STATUS)));
                    userList.add(model);
                    cursor.moveToNext();
                }
                userList.trimToSize();
            }
        } catch (Exception ex) {
        } finally {
            close();
            if (cursor != null) {
                cursor.close();
                SQLiteDatabase.releaseMemory();
            }
        }
        return userList;
    }

    public ArrayList<ContactModel> getConactList(ArrayList<Integer> users) {
        // Joins the integers with commas, for example [4, 8] becomes "4,8". Integer.toString
        // yields only digits and a minus sign, so the text is placed in the SQL directly rather
        // than bound.
        String ids = "";
        for (int i = 0; i < users.size(); i++) {
            if (i == 0) {
                ids = String.valueOf(users.get(i));
            } else {
                ids = ids + "," + String.valueOf(users.get(i));
            }
        }
        ArrayList<ContactModel> userList = new ArrayList<>();
        if (!database.isOpen()) {
            openDataBase();
        }
        Cursor cursor = null;
        try {
            String sql = "select * from " + DBUtils.USER_TABLE + " where " + DBUtils.COLUMN_USER_ID + " not in (" + ids + ")";
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int k = 0; k < cursor.getCount(); k++) {
                    ContactModel model = new ContactModel();
                    model.setUserid(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_ID)));
                    model.setLogin(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_LOGIN)));
                    model.setName(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_NAME)));
                    model.setProfile(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_IMAGE)));
                    model.setStatus(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_STATUS)));
                    userList.add(model);
                    cursor.moveToNext();
                }
                userList.trimToSize();
            }
        } catch (Exception ex) {
        } finally {
            close();
            if (cursor != null) {
                cursor.close();
                SQLiteDatabase.releaseMemory();
            }
        }
        return userList;
    }

    public ContactModel getConact(String userId) {
        if (!database.isOpen()) {
            openDataBase();
        }
        Cursor cursor = null;
        try {
            ContactModel model;
            String query = DBUtils.COLUMN_USER_ID + "=?";
            String[] args = new String[]{userId};
            // If several rows share the id, only the first row is read.
            cursor = database.query(DBUtils.USER_TABLE, new String[]{"*"}, query, args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                model = new ContactModel();
                model.setUserid(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_ID)));
                model.setLogin(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_LOGIN)));
                model.setName(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_NAME)));
                model.setProfile(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_IMAGE)));
                model.setStatus(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_STATUS)));
            } else {
                // No matching row gives null. A thrown exception also ends in the null returned
                // after the finally block.
                return null;
            }
            return model;
        } catch (Exception ex) {
        } finally {
            close();
            if (cursor != null) {
                cursor.close();
                SQLiteDatabase.releaseMemory();
            }
        }
        return null;
    }

    public ArrayList<Integer> getConactIDs() {
        ArrayList<Integer> userIds = new ArrayList<>();
        if (!database.isOpen()) {
            openDataBase();
        }
        Cursor cursor = null;
        try {
            // Reads every row of the user table, with no filter.
            cursor = database.query(DBUtils.USER_TABLE, new String[]{"*"}, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // parseInt throws on a null or non-numeric id. The empty catch then returns
                    // the ids collected up to that row. For example, rows "5", "x", "9" return
                    // [5].
                    userIds.add(Integer.parseInt(cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_ID))));
                    cursor.moveToNext();
                }
                userIds.trimToSize();
            }
        } catch (Exception ex) {
        } finally {
            close();
            if (cursor != null) {
                cursor.close();
                SQLiteDatabase.releaseMemory();
            }
        }
        return userIds;
    }

    public boolean isContactAvail(String userId) {
        if (!database.isOpen()) {
            openDataBase();
        }
        Cursor cur = null;
        try {

            String query = DBUtils.COLUMN_USER_ID + "=?";
            String[] args = new String[]{userId};
            cur = database.query(DBUtils.USER_TABLE, new String[]{"*"}, query, args, null, null, null);
            // Any matching row, even a duplicate, gives true.
            if (cur != null && cur.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
        } finally {
            close();
            if (cur != null) {
                cur.close();
                SQLiteDatabase.releaseMemory();
            }
        }
        return false;
    }

    /**
     * This overload takes no id and removes every row of the user table.
     */
    public void deleteUser() {
        if (!database.isOpen()) {
            openDataBase();
        }
        try {
            database.delete(DBUtils.USER_TABLE, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Empties the dialog table, so isMessageAvail then returns false for every pair.
     */
    public void deleteDialog() {
        if (!database.isOpen()) {
            openDataBase();
        }
        try {
            database.delete(DBUtils.DIALOGS, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            close();
        }
    }

}
