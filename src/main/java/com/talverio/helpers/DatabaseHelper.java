/*
 * Keeps received notifications in a local SQLite table and reads them back as NotificationsModel
 * objects, newest first by their autoincrement id. It can also count the rows or delete them all.
 */
package com.talverio.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talverio.model.NotificationsModel;

import java.util.ArrayList;

/** The notifications received, newest first. */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "notifications";

    public DatabaseHelper(Context context) {
        super(context, "notifications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only title and message are read back; id serves to order the rows by when they were
        // inserted.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<NotificationsModel> getAllNotifications() {
        ArrayList<NotificationsModel> list = new ArrayList<>();
        // Descending id puts the last inserted row first, and try-with-resources closes the cursor
        // even if building a model throws.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT title, message FROM " + TABLE + " ORDER BY id DESC", null)) {
            while (cursor.moveToNext()) list.add(new NotificationsModel(cursor.getString(0), cursor.getString(1)));
        }
        return list;
    }

    public void deleteAll() {
        // A null where-clause deletes every row, but the table itself stays.
        getWritableDatabase().delete(TABLE, null, null);
    }

    public int getnotificationcount() {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }
}
