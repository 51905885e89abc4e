/*
 * Stores network connection profiles, one per row of the network_profile table, with name, home
 * URL, proxy, APN and DNS settings as columns. XDBNetworkProfileInfo is the in-memory form: insert
 * and update copy all fifteen fields into columns, fetch copies them back into an object the
 * caller supplies, and the exists check only looks for the row. xdbNetworkProfileInit must create
 * the table first. SQL errors are caught and logged and never rethrown.
 */
package com.fenneren.ds.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenneren.ds.XDSApplication;
import com.fenneren.ds.agent.XDSDebug;

/**
 * xdbNetworkProfile table query class
 * 
 */
public class XDBNetworkProfileQuery {

	/**
	 * xdbNetworkProfileInit create 
	 * 
	 * @param Db
	 * 
	 */
	public static void xdbNetworkProfileInit(SQLiteDatabase Db) {
		// create table if not exists leaves an existing table and its rows unchanged; the columns
		// declared boolean hold integers in SQLite.
		try {
			Db.execSQL("create table if not exists network_profile (rowid integer primary key autoincrement,"
							+ " net_profile_name text,"
							+ " net_home_url text,"
							+ " bearer_use boolean,"
							+ " proxy_use boolean,"
							+ " proxy_address text,"
							+ " proxy_port text,"
							+ " proxy_user_id text,"
							+ " proxy_password text,"
							+ " proxy_type integer,"
							+ " apn text,"
							+ " apn_login_id text,"
							+ " apn_password text,"
							+ " apn_type integer,"				
							+ " gprs_dns1 text,"
							+ " gprs_dns2 text);");
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}

	}

	/**
	 * xdbNetworkProfileInsertRow insert 
	 * 
	 * @param NetworkProfileInfo
	 * 
	 */
	public static void xdbNetworkProfileInsertRow(XDBNetworkProfileInfo NetworkProfileInfo) {
		/* variable declaration area */
		ContentValues values = new ContentValues();
		/* function body start */
		try {
			values.put("net_profile_name", NetworkProfileInfo.NetProfileName);
			values.put("net_home_url", NetworkProfileInfo.NetHomeURL);
			// ContentValues stores a Boolean as 1 or 0, which the fetch method turns back into a
			// boolean with getInt.
			values.put("bearer_use", NetworkProfileInfo.BearerUse);
			values.put("proxy_use", NetworkProfileInfo.ProxyUse);
			values.put("proxy_address", NetworkProfileInfo.ProxyAddress);
			values.put("proxy_port", NetworkProfileInfo.ProxyPort);
			values.put("proxy_user_id", NetworkProfileInfo.ProxyUserID);
			values.put("proxy_password", NetworkProfileInfo.ProxyPassword);
			values.put("proxy_type", NetworkProfileInfo.ProxyType);
			values.put("apn", NetworkProfileInfo.APN);
			values.put("apn_login_id", NetworkProfileInfo.ApnLoginID);
			values.put("apn_password", NetworkProfileInfo.ApnPassword);
			values.put("apn_type", NetworkProfileInfo.ApnType);
			values.put("gprs_dns1", NetworkProfileInfo.GprsDns1);
			values.put("gprs_dns2", NetworkProfileInfo.GprsDns2);

			// SQLiteDatabase.insert reports a failure by returning -1 instead of throwing; neither
			// that nor the new row id is kept, so callers must know the row id by other means.
			XDSApplication.xdsGetWritableDatabase().insert("network_profile", null, values);
			
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}
	}

	/**
	 * xdbNetworkProfileUpdateRow update 
	 * 
	 * @param RowId
	 *            row id
	 * @param NetworkProfileInfo
	 *            NetworkProfileInfo
	 */
	public static void xdbNetworkProfileUpdateRow(long RowId, XDBNetworkProfileInfo NetworkProfileInfo) {
		/* variable declaration area */
		ContentValues values = new ContentValues();
		/* function body start */
		if (NetworkProfileInfo == null){
			// Unlike insert and fetch, update checks for a null profile and returns before
			// touching the database.
			XDSDebug.XDS_DEBUG("NetworkProfileInfo is null!!");
			return;
		}
		
		try {
			values.put("net_profile_name", NetworkProfileInfo.NetProfileName);
			values.put("net_home_url", NetworkProfileInfo.NetHomeURL);
			values.put("bearer_use", NetworkProfileInfo.BearerUse);
			values.put("proxy_use", NetworkProfileInfo.ProxyUse);
			values.put("proxy_address", NetworkProfileInfo.ProxyAddress);
			values.put("proxy_port", NetworkProfileInfo.ProxyPort);
			values.put("proxy_user_id", NetworkProfileInfo.ProxyUserID);
			values.put("proxy_password", NetworkProfileInfo.ProxyPassword);
			values.put("proxy_type", NetworkProfileInfo.ProxyType);
			values.put("apn", NetworkProfileInfo.APN);
			values.put("apn_login_id", NetworkProfileInfo.ApnLoginID);
			values.put("apn_password", NetworkProfileInfo.ApnPassword);
			values.put("apn_type", NetworkProfileInfo.ApnType);
			values.put("gprs_dns1", NetworkProfileInfo.GprsDns1);
			values.put("gprs_dns2", NetworkProfileInfo.GprsDns2);
			
			SQLiteDatabase Db = XDSApplication.xdsGetWritableDatabase();
			// RowId is a long joined into the where clause; an absent row updates nothing and
			// reports no error.
			Db.update("network_profile", values, "rowid=" + RowId, null);
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}
	}

	/**
	 * xdbNetworkProfileFetchRow fetch 
	 * 
	 * @param RowId
	 * @param NetworkProfileInfo
	 * 
	 */
	public static Object xdbNetworkProfileFetchRow(long RowId, XDBNetworkProfileInfo NetworkProfileInfo) {
		/* variable declaration area */
		String[] From = { "rowid", "net_profile_name", "net_home_url", "bearer_use", "proxy_use", "proxy_address",
				"proxy_port", "proxy_user_id", "proxy_password", "proxy_type", "apn", "apn_login_id", "apn_password",
				"apn_type", "gprs_dns1", "gprs_dns2" };
		Cursor cursor = null;
		/* function body start */
		try {
			SQLiteDatabase Db = XDSApplication.xdsGetReadableDatabase();
			// A primary-key where clause gives zero or one row; with zero rows the passed object
			// keeps its previous values.
			cursor = Db.query(true, "network_profile", From, "rowid=" + RowId, null, null, null, null,
					null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					NetworkProfileInfo.NetProfileName = cursor.getString(1);
					NetworkProfileInfo.NetHomeURL = cursor.getString(2);
					// Example: bearer_use read as 1 sets BearerUse true and 0 sets it false; any
					// other non-zero value also reads as true.
					if (cursor.getInt(3) == 0)
						NetworkProfileInfo.BearerUse = false;
					else
						NetworkProfileInfo.BearerUse = true;
					if (cursor.getInt(4) == 0)
						NetworkProfileInfo.ProxyUse = false;
					else
						NetworkProfileInfo.ProxyUse = true;
					// Column indexes follow the From array, where index 0 is rowid, so any
					// reordering of From must be matched here.
					NetworkProfileInfo.ProxyAddress = cursor.getString(5);
					NetworkProfileInfo.ProxyPort = cursor.getString(6);
					NetworkProfileInfo.ProxyUserID = cursor.getString(7);
					NetworkProfileInfo.ProxyPassword = cursor.getString(8);
					NetworkProfileInfo.ProxyType = cursor.getInt(9);
					NetworkProfileInfo.APN = cursor.getString(10);
					NetworkProfileInfo.ApnLoginID = cursor.getString(11);
					NetworkProfileInfo.ApnPassword = cursor.getString(12);
					NetworkProfileInfo.ApnType = cursor.getInt(13);
					NetworkProfileInfo.GprsDns1 = cursor.getString(14);
					NetworkProfileInfo.GprsDns2 = cursor.getString(15);
				}
			}
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}	finally {
			if (cursor != null)
				cursor.close();
		}
		// Returns the caller's object filled in place; if that object is null and a row is found,
		// the exception is caught and logged and null is returned.
		return NetworkProfileInfo;
	}

	/**
	 * xdbNetworkProfileExistsRow isExists 
	 * 
	 * @param RowId
	 * 
	 */
	public static boolean xdbNetworkProfileExistsRow(long RowId) {
		/* variable declaration area */
		String[] From = { "rowid", "net_profile_name", "net_home_url", "bearer_use", "proxy_use", "proxy_address",
				"proxy_port", "proxy_user_id", "proxy_password", "proxy_type", "apn", "apn_login_id", "apn_password",
				"apn_type", "gprs_dns1", "gprs_dns1" };
		Cursor cursor = null;
		boolean bRet = false;
		/* function body start */
		try {
			SQLiteDatabase Db = XDSApplication.xdsGetReadableDatabase();
			cursor = Db.query(true, "network_profile", From, "rowid=" + RowId, null, null, null, null,
					null);
			// Only the row count decides the answer; the columns listed in From have no effect on
			// it.
			if (cursor.getCount() > 0) {
				bRet = true;
			}
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}	finally {
			if (cursor != null)
				cursor.close();
		}
		return bRet;
	}
}
