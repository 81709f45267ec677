/*
 * Stores download history in one SQLite table and maps rows to and from DownloadHistory objects.
 * SQLiteOpenHelper calls onCreate to build the table the first time the database is opened, and
 * onUpgrade when DB_VERSION rises. Each data method obtains a readable or writable database from
 * the helper, then inserts, lists, deletes or counts rows.
 */
package com.cyrador.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrador.models.DownloadHistory;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "CyraDor.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops the table and every
     * stored row.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_HISTORY = "download_history";

    // Columns
    private static final String COL_ID = "id";
    private static final String COL_TITLE = "title";
    private static final String COL_UPLOADER = "uploader";
    private static final String COL_THUMBNAIL = "thumbnail";
    private static final String COL_FILE_PATH = "file_path";
    private static final String COL_QUALITY = "quality";
    private static final String COL_FILE_SIZE = "file_size";
    private static final String COL_DOWNLOAD_DATE = "download_date";
    private static final String COL_ORIGINAL_URL = "original_url";

    /**
     * The id is AUTOINCREMENT, so ids keep growing and deleted ids are not reused. file_size and
     * download_date are INTEGER columns holding the longs that getAllDownloads reads back.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_HISTORY + " ("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_TITLE + " TEXT, "
            + COL_UPLOADER + " TEXT, "
            + COL_THUMBNAIL + " TEXT, "
            + COL_FILE_PATH + " TEXT, "
            + COL_QUALITY + " TEXT, "
            + COL_FILE_SIZE + " INTEGER, "
            + COL_DOWNLOAD_DATE + " INTEGER, "
            + COL_ORIGINAL_URL + " TEXT)";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all history instead of migrating it, then recreates the current
        // schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 when the insert fails. The item's id is not written, so the
     * database assigns one.
     */
    public long insertDownload(DownloadHistory item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COL_TITLE, item.getTitle());
        cv.put(COL_UPLOADER, item.getUploader());
        cv.put(COL_THUMBNAIL, item.getThumbnail());
        cv.put(COL_FILE_PATH, item.getFilePath());
        cv.put(COL_QUALITY, item.getQuality());
        cv.put(COL_FILE_SIZE, item.getFileSize());
        cv.put(COL_DOWNLOAD_DATE, item.getDownloadDate());
        cv.put(COL_ORIGINAL_URL, item.getOriginalUrl());
        return db.insert(TABLE_HISTORY, null, cv);
    }

    public List<DownloadHistory> getAllDownloads() {
        List<DownloadHistory> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // A null projection selects every column, and the rows are ordered newest download_date
        // first.
        Cursor cursor = db.query(TABLE_HISTORY, null, null, null, null, null,
                COL_DOWNLOAD_DATE + " DESC");
        // On an empty table moveToFirst returns false, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                DownloadHistory item = new DownloadHistory();
                // Columns are looked up by name, so getColumnIndexOrThrow throws if the schema
                // lacks any of them.
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID)));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COL_TITLE)));
                item.setUploader(cursor.getString(cursor.getColumnIndexOrThrow(COL_UPLOADER)));
                item.setThumbnail(cursor.getString(cursor.getColumnIndexOrThrow(COL_THUMBNAIL)));
                item.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(COL_FILE_PATH)));
                item.setQuality(cursor.getString(cursor.getColumnIndexOrThrow(COL_QUALITY)));
                item.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow(COL_FILE_SIZE)));
                item.setDownloadDate(cursor.getLong(cursor.getColumnIndexOrThrow(COL_DOWNLOAD_DATE)));
                item.setOriginalUrl(cursor.getString(cursor.getColumnIndexOrThrow(COL_ORIGINAL_URL)));
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public boolean deleteDownload(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns false when no row has that id.
        int rows = db.delete(TABLE_HISTORY, COL_ID + "=?", new String[]{String.valueOf(id)});
        return rows > 0;
    }

    public void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row; the AUTOINCREMENT counter is not reset, so new
        // ids continue from the old maximum.
        db.delete(TABLE_HISTORY, null, null);
    }

    public int getTotalDownloads() {
        SQLiteDatabase db = this.getReadableDatabase();
        // COUNT(*) returns one row even on an empty table, giving 0 in that case.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_HISTORY, null);
        int count = 0;
        if (c.moveToFirst()) count = c.getInt(0);
        c.close();
        return count;
    }
}
