/*
 * Subclasses supply only rows(). query ignores the uri, selection, arguments and sort order, so
 * any filtering the caller requests has no effect. The write methods change nothing: insert
 * returns null, and delete and update report 0 rows.
 */
package com.taltedex.calendar.birthday;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** 测试用的只读 ContentProvider：任何查询都按请求的列返回 rows() */
public abstract class RowsProvider extends ContentProvider {

    protected abstract Object[][] rows();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // addRow throws unless each row has exactly as many values as the projection has columns.
        MatrixCursor c = new MatrixCursor(projection);
        for (Object[] row : rows()) {
            c.addRow(row);
        }
        return c;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
