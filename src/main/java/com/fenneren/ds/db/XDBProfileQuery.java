/*
 * Keeps each device-sync profile as one row of the SQLite table profile, mapping each column to a
 * field of XDBProfileInfo. xdbProfileInit must run on a database before the other methods use the
 * table, and it also sets up the call-log sync item table. Insert and update write the same
 * eighteen columns from a profile object, fetch reads them back into an object the caller
 * supplies, and the exists check only tests whether a rowid is present. Every method logs and
 * swallows exceptions, so callers never see a failure and must check results themselves.
 */
package com.fenneren.ds.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenneren.ds.XDSApplication;
import com.fenneren.ds.agent.XDSDebug;

public class XDBProfileQuery
{
	
	/**
	 * Works on the database handed in. Because of "if not exists", repeated calls leave an
	 * existing table as it is, and nothing here adds columns to an older table.
	 */
	public static void xdbProfileInit(SQLiteDatabase Db)
	{
		try {
			Db.execSQL(	"create table if not exists profile ("
							+ "rowid integer primary key autoincrement, "    // row id
							+ "obex_type integer, "        // obex type
							+ "cred_type integer, "        // credential type
							+ "next_nonce text, "          // next nonce
							+ "old_imsi text, "            // old imsi
							+ "ui_sync_type integer, "     // ui sync mode
							+ "server_url text, "          // server url
							+ "server_id text, "           // server id
							+ "server_pw text, "           // server password
							+ "sync_result integer, "      // sync result
							+ "auto_sync boolean, "        // is auto sync
							+ "http_conn_mode integer, "   // http connection mode
							+ "network_conn_index integer, "     // network connection index
							+ "sync_item_log_count integer, "    // sync item log count
							+ "cached_map_flag boolean, "    // cached map flag
							+ "is_sync boolean, "         // is sync flag
							+ "magic_number integer, "
							+ "interval_start_time long,"
							+ "interval integer"           // auto sync interval
							+ ");"
						);

		// Runs only after the profile table statement succeeds and sits inside the same try, so a
		// failure creating profile also skips the call-log table setup.
		XDBSyncItemQueryCallLog.xdbSyncItemCallLogInit(Db);
			
		} catch(Exception e) {
			
			  // The error is only logged, and the caller gets no signal that a table may be
			  // missing.
			  XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}		
	}
	
	
	public static void xdbProfileInsertRow(XDBProfileInfo ProfileInfo)
	{
		// The keys put here must match the column names in the create statement. No rowid is put,
		// so the autoincrement key picks the new row's id.
		ContentValues values = new ContentValues();

		try {
			values.put("obex_type",           ProfileInfo.ObexType);
			values.put("cred_type",           ProfileInfo.CredType);
			values.put("next_nonce",          ProfileInfo.NextNonce);
			values.put("old_imsi",            ProfileInfo.OldIMSI);
			values.put("ui_sync_type",        ProfileInfo.UISyncType);
			values.put("server_url",          ProfileInfo.ServerUrl);
			values.put("server_id",           ProfileInfo.ServerID);
			values.put("server_pw",           ProfileInfo.ServerPS);
			values.put("sync_result",         ProfileInfo.SyncResult);
			// SQLite stores these booleans as 1 or 0, and xdbProfileFetchRow turns them back into
			// true or false by comparing with 0.
			values.put("auto_sync",           ProfileInfo.bAutoSync);
			values.put("http_conn_mode",      ProfileInfo.HttpConnectionMode);
			values.put("network_conn_index",  ProfileInfo.NetworkConnIndex);
			values.put("sync_item_log_count", ProfileInfo.nSyncItemLogCount);
			values.put("cached_map_flag",     ProfileInfo.bCachedmapflag);
			values.put("is_sync",		     ProfileInfo.bIsSyncFlag);
			values.put("magic_number",		 ProfileInfo.magicNumber);
			values.put("interval_start_time", ProfileInfo.IntervalStartTime);
			values.put("interval",            ProfileInfo.AutoSyncInterval);

			SQLiteDatabase Db = XDSApplication.xdsGetWritableDatabase();
			Db.insert("profile", null, values);

		} catch(Exception e) {
			
			  XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}
	}
	
	
	/**
	 * Overwrites every column of the row whose rowid matches. If no row matches, update changes
	 * nothing and no row is inserted.
	 */
	public static void xdbProfileUpdateRow(long rowid, XDBProfileInfo ProfileInfo)
	{
		ContentValues values = new ContentValues();

		try {
			values.put("obex_type",           ProfileInfo.ObexType);
			values.put("cred_type",           ProfileInfo.CredType);
			values.put("next_nonce",          ProfileInfo.NextNonce);
			values.put("old_imsi",            ProfileInfo.OldIMSI);
			values.put("ui_sync_type",        ProfileInfo.UISyncType);
			values.put("server_url",          ProfileInfo.ServerUrl);
			values.put("server_id",           ProfileInfo.ServerID);
			values.put("server_pw",           ProfileInfo.ServerPS);
			values.put("sync_result",         ProfileInfo.SyncResult);
			values.put("auto_sync",           ProfileInfo.bAutoSync);
			values.put("http_conn_mode",      ProfileInfo.HttpConnectionMode);
			values.put("network_conn_index",  ProfileInfo.NetworkConnIndex);
			values.put("sync_item_log_count", ProfileInfo.nSyncItemLogCount);
			values.put("cached_map_flag",     ProfileInfo.bCachedmapflag);
			values.put("is_sync",		     ProfileInfo.bIsSyncFlag);
			values.put("magic_number",		 ProfileInfo.magicNumber);
			values.put("interval_start_time", ProfileInfo.IntervalStartTime);
			values.put("interval",            ProfileInfo.AutoSyncInterval);


			SQLiteDatabase Db = XDSApplication.xdsGetWritableDatabase();
			
			// Because rowid is a long, concatenating it gives a plain numeric filter such as
			// rowid=1.
			Db.update("profile", values, "rowid=" + rowid, null);

			// Keeps the call-log sync item data for the same rowid in step with the profile. It is
			// skipped if anything above throws.
			XDBSyncItemQueryCallLog.xdbSyncItemCallLogUpdateRow(rowid, ProfileInfo.CallLog_SyncInfo);
		} catch(Exception e) {
			
			  XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}
	}


	
	/**
	 * Fills the caller's ProfileInfo from the row with the given rowid and returns that same
	 * object. If no row matches, the object keeps its earlier values; if reading fails partway,
	 * fields set before the exception keep their new values.
	 */
	public static Object xdbProfileFetchRow(long rowid,XDBProfileInfo ProfileInfo)
	{

		// Index 0 is rowid, which is selected but never read, so each field below is read at its
		// position in this array; for example, server_url is at 6.
		String[] From = {	"rowid",
							"obex_type",
							"cred_type",
							"next_nonce",
							"old_imsi",
                            "ui_sync_type",
                            "server_url",
                            "server_id",
                            "server_pw",
                            "sync_result",
                            "auto_sync",
                            "http_conn_mode",
                            "network_conn_index",
                            "sync_item_log_count",
                            "cached_map_flag",
                            "is_sync",
                            "magic_number",
                            "interval_start_time",
                            "interval"
        };
		
		Cursor cursor = null;
		
		try {
			
			SQLiteDatabase Db = XDSApplication.xdsGetReadableDatabase();
			cursor = Db.query(true, "profile", From, "rowid=" + rowid, null, null, null, null, null);
			
			if (cursor.getCount() > 0) {
				
				// rowid is the primary key, so at most one row matches and the loop body runs at
				// most once.
				while (cursor.moveToNext()) {
					
					ProfileInfo.ObexType            = cursor.getInt(1);
					ProfileInfo.CredType            = cursor.getInt(2);
					ProfileInfo.NextNonce           = cursor.getString(3);
					ProfileInfo.OldIMSI             = cursor.getString(4);
					ProfileInfo.UISyncType          = cursor.getInt(5);
					ProfileInfo.ServerUrl           = cursor.getString(6);
					ProfileInfo.ServerID            = cursor.getString(7);
					ProfileInfo.ServerPS            = cursor.getString(8);
					ProfileInfo.SyncResult          = cursor.getInt(9);
					// A stored 0 means false and any other value means true, matching the 1 or 0
					// written for booleans.
					if(cursor.getInt(10) == 0)
						ProfileInfo.bAutoSync       = false;
					else
						ProfileInfo.bAutoSync       = true;
					
					ProfileInfo.HttpConnectionMode  = cursor.getInt(11);
					ProfileInfo.NetworkConnIndex    = cursor.getInt(12);
					ProfileInfo.nSyncItemLogCount   = cursor.getInt(13);
					
					if(cursor.getInt(14) == 0)
						ProfileInfo.bCachedmapflag      = false;
					else
						ProfileInfo.bCachedmapflag      = true;
					
					if(cursor.getInt(15) == 0)
						ProfileInfo.bIsSyncFlag      = false;
					else
						ProfileInfo.bIsSyncFlag      = true;
					
					ProfileInfo.magicNumber         = cursor.getInt(16);
					// interval_start_time is read with getLong, so values beyond the int range are
					// kept.
					ProfileInfo.IntervalStartTime   = cursor.getLong(17);
					ProfileInfo.AutoSyncInterval    = cursor.getInt(18);
				}

			} 
		} catch(Exception e) {
			  XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) cursor.close();
		}
		
		return ProfileInfo;
	}
	
	
	/**
	 * Returns true only when a row with this rowid is present. It returns false when no row
	 * matches or when the query throws.
	 */
	public static boolean xdbProfileExistsRow(long rowid)
	{
		// Only the row count is used, so the columns selected here do not affect the result.
		String[] From = {	"rowid",
                "obex_type",
                "cred_type",
                "next_nonce",
                "old_imsi",
                "ui_sync_type",
                "server_url",
                "server_id",
                "server_pw",
                "sync_result",
                "auto_sync",
                "http_conn_mode",
                "network_conn_index",
                "sync_item_log_count",
                "cached_map_flag",
                "is_sync",
                "magic_number",
                "interval_start_time",
                "interval"
        };

		Cursor cursor = null;
		boolean bExist = false;

		try {
			SQLiteDatabase Db = XDSApplication.xdsGetReadableDatabase();
			cursor = Db.query(true, "profile", From, "rowid=" + rowid, null, null, null, null, null);

			if (cursor.getCount() > 0) 
				bExist = true;
		} catch(Exception e) {
			  XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}

		return bExist;
	}
}
