/*
 * Exposes one SQLite database through a ContentProvider that treats the last path segment of each
 * URI as the table name, so one provider serves every table. onCreate opens the writable database
 * and each CRUD method uses it directly, while applyBatch wraps a whole batch in one transaction.
 * Each CRUD method catches SQLiteException, reruns the helper's onCreate on the open database and
 * returns an empty result.
 */
package com.taltedex.calendar.scheduledata.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import db.ScheduleDbHelper;

import java.util.ArrayList;

public class DatabaseProvider extends ContentProvider {

  public final static String BASE_CONTENT_URI = "content://com.taltedex.calendar.classic.provider.database/name/";
  public static final String AUTHORITY = "com.taltedex.calendar.classic.provider.database";

  /**
   * Opened once in onCreate and shared by every call; stays null if opening failed.
   */
  SQLiteDatabase database;

  public SQLiteDatabase getDatabase() {
    return database;
  }

  @Override
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
      throws OperationApplicationException {
    // setTransactionSuccessful runs only if super.applyBatch returns without throwing, so
    // endTransaction then commits; otherwise it rolls the batch back.
    database.beginTransaction();
    ContentProviderResult[] results;
    try {
      results = super.applyBatch(operations);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return results;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int num = 0;
    // Used directly as the table name: a URI ending in /name/events addresses the table events.
    String tableName = uri.getLastPathSegment();
    try {
      num = this.database.delete(tableName, selection, selectionArgs);
    } catch (SQLiteException e) {
      e.printStackTrace();
      // recreate the tables
      new ScheduleDbHelper(getContext()).onCreate(this.database);
      // The call reports 0 rows after the tables are recreated.
      num = 0;
    }
    return num;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    long l = 0L;
    String tableName = uri.getLastPathSegment();
    try {
      l = this.database.insert(tableName, null, values);
    } catch (SQLiteException e) {
      e.printStackTrace();
      new ScheduleDbHelper(getContext()).onCreate(this.database);
      l = 0L;
    }
    // The result URI holds only the number as text: row 42 gives 42, an insert error gives -1 from
    // SQLiteDatabase.insert, and a caught exception gives 0.
    return Uri.parse("" + l);
  }

  @Override
  public boolean onCreate() {
    try {
      ScheduleDbHelper provider = new ScheduleDbHelper(getContext());
      database = provider.getWritableDatabase();
      if (database != null) {
        // Keeps the connection in rollback journal mode instead of write-ahead logging.
        database.disableWriteAheadLogging();
        return true;
      }
    } catch (SQLiteException e) {
      e.printStackTrace();
    }
    // Reached when the helper throws or returns no database, telling the system the provider
    // failed to start.
    return false;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    Cursor c = null;
    String tableName = uri.getLastPathSegment();
    try {
      c = this.database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    } catch (SQLiteException e) {
      e.printStackTrace();
      new ScheduleDbHelper(getContext()).onCreate(this.database);
      // After a failure the tables are recreated and the caller gets a null cursor, so callers
      // must check for null.
      c = null;
    }
    return c;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int num = 0;
    String tableName = uri.getLastPathSegment();
    try {
      num = this.database.update(tableName, values, selection, selectionArgs);
    } catch (SQLiteException e) {
      e.printStackTrace();
      new ScheduleDbHelper(getContext()).onCreate(this.database);
      num = 0;
    }
    return num;
  }

}
