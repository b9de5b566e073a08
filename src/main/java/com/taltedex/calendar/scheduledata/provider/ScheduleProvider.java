/*
 * Read-only ContentProvider that answers one URI form, num/<millis>, with a single-row cursor
 * whose count column holds how many schedules ScheduleDao returns for that instant. Insert,
 * update, delete and getType do nothing. The DAO is created in onCreate and used by query.
 */
package com.taltedex.calendar.scheduledata.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.taltedex.calendar.scheduledata.ScheduleDao;

import java.sql.Date;
import java.util.HashMap;

public class ScheduleProvider extends ContentProvider {

    private static final int MATCH_NUM = 1;

    public static final String AUTHORITY = "com.taltedex.calendar.provider.database";

    /**
     * The # wildcard matches only digits, so the segment must be a non-negative decimal number of
     * milliseconds.
     */
    public static final String NUM_PATH = "num/#";

    ScheduleDao scheduleDb;

    /**
     * -1 is UriMatcher.NO_MATCH, so any other URI under this authority goes to the default branch
     * and throws.
     */
    private static UriMatcher uriMatcher = new UriMatcher(-1);

    static {
        uriMatcher.addURI(AUTHORITY, NUM_PATH, MATCH_NUM);
    }

    private static HashMap<String, String> projectionMap;

    static {
        projectionMap = new HashMap<String, String>();
        projectionMap.put(BaseColumns._ID, BaseColumns._ID);
    }

    @Override
    public boolean onCreate() {
        scheduleDb = new ScheduleDao(this.getContext());
        if (scheduleDb != null) {
            return true;
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case MATCH_NUM: {
                // returns the number of schedules on the given day
                String[] columns = new String[]{"count"};
                MatrixCursor cursor = new MatrixCursor(columns);
                // Example: num/86400000 becomes java.sql.Date(86400000), which is passed to the
                // DAO.
                Date date = new Date(Long.parseLong(uri.getLastPathSegment()));
                // The count is the size of the list the DAO returns, so a day without schedules
                // yields one row holding 0.
                cursor.addRow(new Integer[]{scheduleDb.getSchedulesByDate(date, true).size()});
                return cursor;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
