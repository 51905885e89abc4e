/*
 * Keeps the active-profile record in three SQLite tables: one row of index, reset, session and
 * magic-number columns in actived_profile, one profile name in actived_profile_name and one
 * profile id in actived_profile_id. The row methods for the main table always call the name and id
 * helpers as well, so an XDBActivedProfileInfo is written, read and checked across all three
 * tables together. xdbActivedProfileInit must have created the tables before any other call, and
 * every other method gets its database from XDSApplication. Every SQL failure is caught and only
 * logged, so callers never see an exception and get default or partly filled results.
 */
package com.fenneren.ds.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenneren.ds.XDSApplication;
import com.fenneren.ds.agent.XDSDebug;

/**
 * xdbActivedProfile table query class
 * 
 */
public class XDBActivedProfileQuery {
	
	/**
	 * xdbActivedProfileInit create 
	 * 
	 * @param Db
	 * 
	 */
	public static void xdbActivedProfileInit(SQLiteDatabase Db) {
		// Each statement uses create table if not exists, so calling this again leaves existing
		// tables and their rows untouched; an error in one statement skips the statements after
		// it.
		try {
			Db.execSQL("create table if not exists actived_profile (rowid integer primary key autoincrement,"
						+ " profile_index integer,"
						+ " remote_profile_index integer,"
						+ " reset_check integer,"
						+ " session_id integer,"
						+ " magic_number integer);");

			Db.execSQL("create table if not exists actived_profile_name (rowid integer primary key autoincrement,"
						+ " profile_name text);");

			Db.execSQL("create table if not exists actived_profile_id (rowid integer primary key autoincrement,"
						+ " profile_id text);");
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}

	}

	/**
	 * xdbActivedProfileInsertRow insert 
	 * 
	 * @param ActivedProfileInfo
	 * 
	 */
	public static void xdbActivedProfileInsertRow(XDBActivedProfileInfo ActivedProfileInfo) {
		/* variable declaration area */
		ContentValues values = new ContentValues();
		/* function body start */
		try {
			// These column names must match those in xdbActivedProfileInit and in the update and
			// fetch methods, because the three methods share no constant for them.
			values.put("profile_index", ActivedProfileInfo.nProfileIndex);
			values.put("remote_profile_index", ActivedProfileInfo.nRemoteProfileIndex);
			values.put("reset_check", ActivedProfileInfo.bResetCheck);
			values.put("session_id", ActivedProfileInfo.nSessionID);
			values.put("magic_number", ActivedProfileInfo.magicNumber);
			
			// SQLiteDatabase.insert reports a failure by returning -1 instead of throwing, and
			// neither that result nor the new row id is kept here.
			XDSApplication.xdsGetWritableDatabase().insert("actived_profile", null, values);

			// Only index 0 is used, so one name and one id are appended; they get the next
			// autoincrement row id of their tables, which is 1 only when those tables were empty,
			// while update and fetch always address row 1.
			for (int nIndex = 0; nIndex < 1; nIndex++) {
				// If SetProfileName or SetProfileID is null or empty, the exception is caught
				// below after the main row has already been inserted.
				xdbActivedProfileNameInsertRow(ActivedProfileInfo.SetProfileName[nIndex]);
				xdbActivedProfileIdInsertRow(ActivedProfileInfo.SetProfileID[nIndex]);
			}
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}

	}

	/**
	 * xdbActivedProfileUpdateRow update 
	 * 
	 * @param RowId
	 * @param ActivedProfileInfo
	 * 
	 */
	public static void xdbActivedProfileUpdateRow(long RowId, XDBActivedProfileInfo ActivedProfileInfo) {
		/* variable declaration area */
		ContentValues values = new ContentValues();
		/* function body start */
		try {
			values.put("profile_index", ActivedProfileInfo.nProfileIndex);
			values.put("remote_profile_index", ActivedProfileInfo.nRemoteProfileIndex);
			values.put("reset_check", ActivedProfileInfo.bResetCheck);
			values.put("session_id", ActivedProfileInfo.nSessionID);
			values.put("magic_number", ActivedProfileInfo.magicNumber);
			
			SQLiteDatabase Db = XDSApplication.xdsGetWritableDatabase();
			// RowId is a long joined into the where clause, so it can carry no SQL text; a row id
			// that does not exist updates nothing and raises no error.
			Db.update("actived_profile", values, "rowid=" + RowId, null);
			
			// Names and ids are updated at row nIndex + 1, that is row 1, whatever RowId is.
			for (int nIndex = 0; nIndex < 1; nIndex++) {
				xdbActivedProfileNameUpdateRow(nIndex + 1, ActivedProfileInfo.SetProfileName[nIndex]);
				xdbActivedProfileIdUpdateRow(nIndex + 1, ActivedProfileInfo.SetProfileID[nIndex]);
			}
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}

	}

	/**
	 * xdbActivedProfileFetchRow fetch 
	 * 
	 * @param RowId
	 * @param ActivedProfileInfo
	 * 
	 */
	public static Object xdbActivedProfileFetchRow(long RowId, XDBActivedProfileInfo ActivedProfileInfo) {
		/* variable declaration area */
		String[] From = { "rowid", "profile_index", "remote_profile_index", "reset_check", "session_id", "magic_number"};
		Cursor cursor = null;
		/* function body start */
		try {
			SQLiteDatabase Db = XDSApplication.xdsGetReadableDatabase();
			// rowid is the primary key, so the cursor holds zero or one row; with zero rows the
			// passed object keeps its old field values.
			cursor = Db.query(true, "actived_profile", From, "rowid=" + RowId, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Column positions follow the From array, where index 0 is rowid and is
					// skipped.
					ActivedProfileInfo.nProfileIndex = cursor.getInt(1);
					ActivedProfileInfo.nRemoteProfileIndex = cursor.getInt(2);
					ActivedProfileInfo.bResetCheck = cursor.getInt(3);
					ActivedProfileInfo.nSessionID = cursor.getInt(4);
					ActivedProfileInfo.magicNumber = cursor.getInt(5);
				}
			}
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}	finally {
			// The cursor is closed even when a read throws, before the name and id lookups open
			// their own cursors.
			if (cursor != null)
				cursor.close();
		}
		// This loop runs outside the try after the cursor is closed, filling name and id from row
		// 1 of their tables even when the main row was not found.
		for (int nIndex = 0; nIndex < 1; nIndex++) {
			ActivedProfileInfo.SetProfileName[nIndex] =(String) xdbActivedProfileNameFetchRow(nIndex + 1);
			ActivedProfileInfo.SetProfileID[nIndex] = (String) xdbActivedProfileIdFetchRow(nIndex + 1);
		}
		// The object passed in is returned, filled in place; the Object return type means callers
		// must cast it.
		return ActivedProfileInfo;
	}

	/**
	 * xdbActivedProfileExistsRow isExists 
	 * 
	 * @param RowId
	 * 
	 */
	public static boolean xdbActivedProfileExistsRow(long RowId) {
		/* variable declaration area */
		String[] From = { "rowid", "profile_index", "remote_profile_index", "reset_check", "session_id", "magic_number" };
		Cursor cursor = null;
		boolean bExist = false;
		/* function body start */
		try {
			SQLiteDatabase Db = XDSApplication.xdsGetReadableDatabase();
			cursor = Db.query(true, "actived_profile", From, "rowid=" + RowId, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				bExist = true;
			}
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}	finally {
			if (cursor != null)
				cursor.close();
		}
		// The result is true only when the row exists in the main table and row 1 exists in both
		// the name table and the id table; the checks run in that order, and a miss stops them.
		for (int nIndex = 0; bExist && nIndex < 1; nIndex++) {
			bExist = xdbActivedProfileNameExistsRow(nIndex + 1);
			if (bExist == false)
				break;
			
			bExist = xdbActivedProfileIdExistsRow(nIndex + 1);
			if (bExist == false)
				break;
		}
		
		return bExist;
	}

	/**
	 * xdbActivedProfileNameInsertRow insert 
	 * 
	 * @param szProfileName
	 * 
	 */
	public static void xdbActivedProfileNameInsertRow(String szProfileName) {
		/* variable declaration area */
		ContentValues values = new ContentValues();
		/* function body start */
		try {
			values.put("profile_name", szProfileName);
			// Each call appends a new row and never replaces an existing name;
			// xdbActivedProfileNameUpdateRow is the way to change one.
			XDSApplication.xdsGetWritableDatabase().insert("actived_profile_name", null, values);
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}

	}

	/**
	 * xdbActivedProfileNameUpdateRow update 
	 * 
	 * @param RowId
	 * @param szProfileName
	 * 
	 */
	public static void xdbActivedProfileNameUpdateRow(long RowId, String szProfileName) {
		/* variable declaration area */
		ContentValues values = new ContentValues();
		/* function body start */
		try {
			values.put("profile_name", szProfileName);
			
			SQLiteDatabase Db = XDSApplication.xdsGetWritableDatabase();
			// Updating an absent row id changes nothing and adds no row.
			Db.update("actived_profile_name", values, "rowid=" + RowId, null);
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}
	}

	/**
	 * xdbActivedProfileNameFetchRow fetch 
	 * 
	 * @param RowId
	 * 
	 */
	public static Object xdbActivedProfileNameFetchRow(long RowId) {
		/* variable declaration area */
		String[] From =  {"rowid", "profile_name"};
		Cursor cursor = null;
		// Stays null when no row matches or the query fails, and that null is returned.
		String szProfileName = null;
		/* function body start */
		try {
			SQLiteDatabase Db = XDSApplication.xdsGetReadableDatabase();
			cursor = Db.query(true, "actived_profile_name", From, "rowid=" + RowId, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					szProfileName = cursor.getString(1);
				}
			}
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}	finally {
			if (cursor != null)
				cursor.close();
		}
		return szProfileName;

	}

	/**
	 * xdbActivedProfileNameExistsRow isExists 
	 * 
	 * @param RowId
	 * 
	 */
	public static boolean xdbActivedProfileNameExistsRow(long RowId) {
		/* variable declaration area */
		String[] From = { "rowid", "profile_name" };
		Cursor cursor = null;
		boolean bRet = false;
		/* function body start */
		try {
			SQLiteDatabase Db = XDSApplication.xdsGetReadableDatabase();
			cursor = Db.query(true, "actived_profile_name", From, "rowid=" + RowId, null, null, null, null, null);
			// Only the presence of row RowId counts; the stored name, even a NULL one, does not
			// affect the answer.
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
	
	/**
	 * xdbActivedProfileIdInsertRow insert 
	 * 
	 * @param szProfileId
	 * 
	 */
	public static void xdbActivedProfileIdInsertRow(String szProfileId) {
		/* variable declaration area */
		ContentValues values = new ContentValues();
		/* function body start */
		try {
			values.put("profile_id", szProfileId);
			// As with names, each call adds a row with the next row id of actived_profile_id.
			XDSApplication.xdsGetWritableDatabase().insert("actived_profile_id", null, values);
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}

	}

	/**
	 * xdbActivedProfileIdUpdateRow update 
	 * 
	 * @param RowId
	 * @param szProfileId
	 * 
	 */
	public static void xdbActivedProfileIdUpdateRow(long RowId, String szProfileId) {
		/* variable declaration area */
		ContentValues values = new ContentValues();
		/* function body start */
		try {
			values.put("profile_id", szProfileId);
			
			SQLiteDatabase Db = XDSApplication.xdsGetWritableDatabase();
			Db.update("actived_profile_id", values, "rowid=" + RowId, null);
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}
	}

	/**
	 * xdbActivedProfileIdFetchRow fetch 
	 * 
	 * @param RowId
	 * 
	 */
	public static Object xdbActivedProfileIdFetchRow(long RowId) {
		/* variable declaration area */
		String[] From =  {"rowid", "profile_id"};
		Cursor cursor = null;
		// Unlike the name fetch, a missing row or a failed query returns this initial value rather
		// than null.
		String szProfileId = "";
		/* function body start */
		try {
			SQLiteDatabase Db = XDSApplication.xdsGetReadableDatabase();
			cursor = Db.query(true, "actived_profile_id", From, "rowid=" + RowId, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					szProfileId = cursor.getString(1);
				}
			}
		} catch (Exception t) {
			XDSDebug.XDS_DEBUG_EXCEPTION(t.toString());
		}	finally {
			if (cursor != null)
				cursor.close();
		}
		return szProfileId;

	}

	/**
	 * xdbActivedProfileIdExistsRow isExists 
	 * 
	 * @param RowId
	 * 
	 */
	public static boolean xdbActivedProfileIdExistsRow(long RowId) {
		/* variable declaration area */
		String[] From = { "rowid", "profile_id" };
		Cursor cursor = null;
		boolean bRet = false;
		/* function body start */
		try {
			SQLiteDatabase Db = XDSApplication.xdsGetReadableDatabase();
			cursor = Db.query(true, "actived_profile_id", From, "rowid=" + RowId, null, null, null, null, null);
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
