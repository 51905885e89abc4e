/*
 * Stand-in for the device's DSM settings provider (content://com.sec.dsm.system.dsmcontentprovider
 * /dsm): answers a query for Key = ? with the Value stored under that key.
 */
package com.fenneren.ds.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers queries from the static values map, ignoring selection: one Value row if
 * selectionArgs[0] is a stored key, else none; writes change nothing.
 */
public class XDSDsmProvider extends ContentProvider {
    public static final String AUTHORITY = "com.sec.dsm.system.dsmcontentprovider";
    public static final Map<String, String> values = new HashMap<String, String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"Value"});
        String value = selectionArgs == null ? null : values.get(selectionArgs[0]);
        if (value != null) {
            cursor.addRow(new Object[] {value});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
