/*
 * Keeps a log of sync runs in the SQLite table sync_item_log, one row per XDBSyncItemLogInfo.
 * xdbSyncItemLogInit creates the table, and inserts append rows with autoincrement rowids.
 * Deletion picks a row by its 1-based position in the query result instead of by rowid, so it
 * first looks up that row's rowid. Errors are logged and swallowed.
 */
package com.fenneren.ds.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenneren.ds.XDSApplication;
import com.fenneren.ds.agent.XDSDebug;

public class XDBSyncItemLogQuery {

	public static void xdbSyncItemLogInit(SQLiteDatabase Db) {

		try {			
			Db.execSQL("create table if not exists sync_item_log ("
					+ "rowid integer primary key autoincrement, "
					+ "sync_type integer, "					// sync type
					+ "server_id integer, "
					+ "real_sync_type integer, "
					+ "sync_db_result integer, "
					+ "s2p_add_item integer, "
					+ "s2p_replace_item integer, "
					+ "s2p_delete_item integer, "
					+ "s2p_total_item integer, "		
					+ "p2s_add_item integer, "
					+ "p2s_replace_item integer, "
					+ "p2s_delete_item integer, "
					+ "p2s_total_item integer, "
					+ "last_sync_time text"
					+ ");");
		} catch(Exception e) {
			  XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}
	}

	// Returns the rowid of the nIndex-th row (1-based), or 0 if there is none
	private static long xdbSyncItemLogGetRowId(int nIndex) {

		// 0 never names a real row here, because autoincrement rowids start at 1.
		long nRowId = 0;
		String[] From = { "rowid" };
		Cursor cursor = null;

		try {
			SQLiteDatabase Db = XDSApplication.xdsGetWritableDatabase();
			// No ordering is requested, so a position follows whatever order SQLite returns the
			// rows in.
			cursor = Db.query(true, "sync_item_log", From, null, null, null, null, null, null);

			int nRowCount = cursor.getCount();

			// With 5 rows and nIndex 3, the loop moves three times and lands on the third row.
			// With nIndex 6, nothing is read and 0 stays.
			if (nRowCount > 0 && nRowCount >= nIndex) {
				for (int i = 0; i < nIndex; i++) {
					cursor.moveToNext();
				}
				// If nIndex is 0 or less, the cursor never leaves its start position, so this read
				// throws; the catch logs it and 0 is returned.
				nRowId = cursor.getLong(0);
			}

		} catch(Exception e) {

			  XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		} finally {

			if (cursor != null) {
				cursor.close(); // close cursor
			}
		}

		return nRowId;
	}

	/**
	 * Appends one log row. Its rowid comes from the autoincrement key.
	 */
	public static void xdbSyncItemLogInsertRow(XDBSyncItemLogInfo SyncItemLogInfo) {

		ContentValues values = new ContentValues();

		try {
			values.put("sync_type",        SyncItemLogInfo.SyncType);
			values.put("server_id",        SyncItemLogInfo.ServerID);
			values.put("real_sync_type",   SyncItemLogInfo.RealSyncType);
			values.put("sync_db_result",   SyncItemLogInfo.SyncDBResult);
			values.put("s2p_add_item",     SyncItemLogInfo.S2PAddItem);
			values.put("s2p_replace_item", SyncItemLogInfo.S2PReplaceItem);
			values.put("s2p_delete_item",  SyncItemLogInfo.S2PDeleteItem);
			values.put("s2p_total_item",   SyncItemLogInfo.S2PTotalItem);
			values.put("p2s_add_item",     SyncItemLogInfo.P2SAddItem);
			values.put("p2s_replace_item", SyncItemLogInfo.P2SReplaceItem);
			values.put("p2s_delete_item",  SyncItemLogInfo.P2SDeleteItem);
			values.put("p2s_total_item",   SyncItemLogInfo.P2STotalItem);
			values.put("last_sync_time",   SyncItemLogInfo.LastSyncTime);

			SQLiteDatabase Db = XDSApplication.xdsGetWritableDatabase();
			Db.insert("sync_item_log", null, values);

		} catch (Exception e) {
			
			  XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}
	}

	public static void xdbSyncItemLogDeleteRow(int nIndex) {

		long nRowId = xdbSyncItemLogGetRowId(nIndex);

		// The delete runs only when a row was found at that position; otherwise the table is left
		// unchanged.
		if(nRowId > 0) {

			try {
				SQLiteDatabase Db = XDSApplication.xdsGetWritableDatabase();
				Db.delete("sync_item_log", "rowid=" + nRowId, null);

			} catch(Exception e) {

				  XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
			}
		}
	}
	
}
