/*
 * Exposes every table of the birthday database under one authority, using the last URI path
 * segment as the table name. The database is opened lazily on first access through db(). Each
 * operation catches SQLiteException, logs it and returns a neutral value: a null cursor, a Uri of
 * "0" or 0 rows. applyBatch wraps the default per-operation dispatch in one transaction so the
 * whole batch commits together.
 */
package com.taltedex.calendar.birthday.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.taltedex.calendar.birthday.dao.BirthdayDatabase;

import java.util.ArrayList;

/**
 * 生日数据库（birthdaydb）的通用表访问：表名取 URI 的最后一段，
 * 如 content://com.taltedex.calendar.classic.birthday.provider.database/name/birthday。
 * insert 返回只含新行 id 的 Uri（BirthdayDao2 以 Long.parseLong(uri.getPath()) 读取）。
 */
public class BirthdayProvider extends ContentProvider {

    public static final String AUTHORITY = "com.taltedex.calendar.classic.birthday.provider.database";

    /**
     * Cached after the first db() call.
     */
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // No database work happens here; opening is deferred to db().
        return true;
    }

    private SQLiteDatabase db() {
        if (database == null) {
            database = BirthdayDatabase.getDatabase(getContext());
        }
        return database;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The default applyBatch calls insert, update or delete for each operation. If one
            // throws, setTransactionSuccessful is skipped and endTransaction rolls the batch back.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        try {
            // For example, ".../name/birthday_alarm" queries table birthday_alarm, with no
            // grouping or having clause.
            return db().query(uri.getLastPathSegment(), projection, selection, selectionArgs,
                    null, null, sortOrder);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        try {
            // SQLiteDatabase.insert returns -1 when a row cannot be inserted; an exception yields
            // 0 instead.
            id = db().insert(uri.getLastPathSegment(), null, values);
        } catch (SQLiteException e) {
            e.printStackTrace();
            id = 0L;
        }
        // Produces a Uri such as "15" whose path is the new row id.
        return Uri.parse("" + id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            return db().update(uri.getLastPathSegment(), values, selection, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return db().delete(uri.getLastPathSegment(), selection, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
