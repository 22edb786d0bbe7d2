/*
 * Local SQLite store for the logged-in user's name, role code and uid. LoginActivity writes it
 * through addUser, FragmentRequestList reads the uid through getUserDetails, and MainActivity's
 * logout clears it with deleteUsers. Each method opens and closes its own database handle.
 */
package com.velvovel.pep.ceres.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Keeps the one logged-in user. The role code is kept under "email", where the screens read it.
 */
public class SQLiteHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ceres";
    private static final String TABLE_USER = "user";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY, name TEXT, email TEXT, uid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so the stored user is discarded along with it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    /**
     * Stores the logged-in user in place of any earlier one.
     */
    public void addUser(String name, String email, String uid) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("email", email);
        values.put("uid", uid);
        // Deleting before inserting keeps at most one row, which getUserDetails relies on when it
        // reads only the first.
        db.delete(TABLE_USER, null, null);
        db.insert(TABLE_USER, null, values);
        db.close();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name, email, uid FROM " + TABLE_USER, null);
        // With no row the map stays empty, so get("uid") returns null to the caller.
        if (cursor.moveToFirst()) {
            user.put("name", cursor.getString(0));
            user.put("email", cursor.getString(1));
            user.put("uid", cursor.getString(2));
        }
        cursor.close();
        db.close();
        return user;
    }

    public void deleteUsers() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_USER, null, null);
        db.close();
    }
}
