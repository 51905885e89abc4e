/*
 * Stores per-sync statistics and credentials for one data source in the sync_item_calllog SQLite
 * table, and maps them to and from an XDBSyncItemInfo object. xdbSyncItemCallLogInit creates the
 * table on a handle the caller passes in. The insert, update, fetch and exists methods each get
 * their own handle from XDSApplication. Insert and update copy every field of the info object into
 * a ContentValues keyed by column name, and fetch reads the columns back by position into an
 * object the caller supplies. Every method catches any exception, logs it through XDSDebug and
 * returns normally, so callers never see database errors.
 */
package com.fenneren.ds.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenneren.ds.XDSApplication;
import com.fenneren.ds.agent.XDSDebug;

/**
 * CLASS:
 * 	public class XDBSyncItemQueryCallLog
 * 
 * DESCRIPTION:
 * 	XDS CallLog DB Table Access Routine 
 *
 */
public class XDBSyncItemQueryCallLog 
{
	/*
	 *******************************************************************
	 * @brief	DB : Init SyncItemCallLog Table.
	 *
	 * @param	SQLiteDatabase
	 *
	 * @remark
	 *			Init SyncItemCallLog Table.
	 * 
	 *******************************************************************
	 */		
	public static void xdbSyncItemCallLogInit(SQLiteDatabase SyncItemCallLogDB)
	{
		// Because of if not exists, calling this on a database that already has the table does
		// nothing and leaves its columns as they are, so a changed column list only reaches
		// databases that lack the table.
		try {
			// rowid is the integer primary key, so it aliases SQLite's own row id, and
			// autoincrement keeps a deleted id from being reused; this is the rowId every other
			// method filters on.
			SyncItemCallLogDB.execSQL(
				"create table if not exists " + 
				"sync_item_calllog" + " (" +
				"rowid integer primary key autoincrement, " +
				"sync boolean, " +
				"last_sync_type integer, " +
				"sync_type integer, " +
				"server_id integer, "  +
				"real_sync_type integer, " +
				"sync_db_result integer, " +
				"is_device_full boolean, " +
				"is_server_full boolean, "  +
				"s2p_add_item integer, " +
				"s2p_replace_item integer, "  +
				"s2p_delete_item integer, " +
				"s2p_total_item integer, " +
				"p2s_add_item integer, " +
				"p2s_replace_item integer, "  +
				"p2s_delete_item integer, " +
				"p2s_total_item integer, " +
				"s2p_add_item_fail integer, " +
				"s2p_replace_item_fail integer, "  +
				"s2p_delete_item_fail integer, " +
				"p2s_add_item_fail integer, " +
				"p2s_replace_item_fail integer, "  +
				"p2s_delete_item_fail integer, " +
				"db_name text, " +
				"db_id text, "  +
				"db_password text, " +
				"db_cred_type integer, " +
				"db_next_nonce text, " +
				"last_anchor text, "  +
				"last_sync_time text, " +
				"server_support_field_level integer);"
				);		
		} catch(Exception SQLError) {
			// A failure here is only logged, and later inserts and queries on the missing table
			// then fail and are logged in turn.
			XDSDebug.XDS_DEBUG_EXCEPTION(SQLError.toString());			
		}			
	}	
	
	/*
	 *******************************************************************
	 * @brief	Insert New CallLog Record of SyncItemCallLog Table.
	 *
	 * @param	XDBSyncItemInfo
	 *
	 * @remark	Insert New CallLog Record of SyncItemCallLog Table.
	 * 
	 *******************************************************************
	 */	
	public static void xdbSyncItemCallLogInsertRow(XDBSyncItemInfo pSyncItemInfo)
	{
	    // Every column except rowid is filled, so SQLite assigns the id and the row is a full copy
	    // of the info object; a key that does not match a column name in the create statement
	    // means no row is added.
	    ContentValues Values = new ContentValues();
	    
		try {
			// Booleans such as Sync, IsDeviceFull and IsServerFull are stored by SQLite as the
			// integers 0 and 1, which the fetch method turns back into booleans.
			Values.put("sync", pSyncItemInfo.Sync);
			Values.put("last_sync_type", pSyncItemInfo.LastSyncType);
			Values.put("sync_type", pSyncItemInfo.SyncType);
			Values.put("server_id", pSyncItemInfo.ServerID);
			Values.put("real_sync_type", pSyncItemInfo.RealSyncType);
			Values.put("sync_db_result", pSyncItemInfo.SyncDBResult);
			Values.put("is_device_full", pSyncItemInfo.IsDeviceFull);
			Values.put("is_server_full", pSyncItemInfo.IsServerFull);
			Values.put("s2p_add_item", pSyncItemInfo.S2PAddItem);
			Values.put("s2p_replace_item", pSyncItemInfo.S2PReplaceItem);
			Values.put("s2p_delete_item", pSyncItemInfo.S2PDeleteItem);
			Values.put("s2p_total_item", pSyncItemInfo.S2PTotalItem);
			Values.put("p2s_add_item", pSyncItemInfo.P2SAddItem);
			Values.put("p2s_replace_item", pSyncItemInfo.P2SReplaceItem);
			Values.put("p2s_delete_item", pSyncItemInfo.P2SDeleteItem);
			Values.put("p2s_total_item", pSyncItemInfo.P2STotalItem);
			Values.put("s2p_add_item_fail", pSyncItemInfo.S2PAddItemFail);
			Values.put("s2p_replace_item_fail", pSyncItemInfo.S2PReplaceItemFail);
			Values.put("s2p_delete_item_fail", pSyncItemInfo.S2PDeleteItemFail);
			Values.put("p2s_add_item_fail", pSyncItemInfo.P2SAddItemFail);
			Values.put("p2s_replace_item_fail", pSyncItemInfo.P2SReplaceItemFail);
			Values.put("p2s_delete_item_fail", pSyncItemInfo.P2SDeleteItemFail);
			Values.put("db_name", pSyncItemInfo.DBName);
			Values.put("db_id", pSyncItemInfo.DBId);
			Values.put("db_password", pSyncItemInfo.DBPassWord);
			Values.put("db_cred_type", pSyncItemInfo.DBCredType);
			Values.put("db_next_nonce", pSyncItemInfo.DBNextNonce);
			Values.put("last_anchor", pSyncItemInfo.LastAnchor);
			Values.put("last_sync_time", pSyncItemInfo.LastSyncTime);
			Values.put("server_support_field_level", pSyncItemInfo.ServerSupportFieldLevel);
			
			// The new row id returned by insert is discarded, so this method gives callers no way
			// to learn which rowId was created.
			XDSApplication.xdsGetWritableDatabase().insert("sync_item_calllog", null, Values);	
		} catch(Exception SQLError) {
			XDSDebug.XDS_DEBUG_EXCEPTION(SQLError.toString());			
		}			
	}	
	
	/*
	 *******************************************************************
	 * @brief	Update Record of SyncItemCallLog Table.
	 *
	 * @param	1. rowID, 2. XDBSyncItemInfo
	 *
	 * @remark
	 *			Update Record of SyncItemCallLog Table.
	 * 
	 *******************************************************************
	 */	
	public static void xdbSyncItemCallLogUpdateRow(
		long 			rowId,
		XDBSyncItemInfo pSyncItemInfo
		)
	{
		// Every stored column is overwritten with the object's current values, so to change one
		// field a caller fetches the row into an object, edits it and passes it back here.
		ContentValues Values = new ContentValues();
		try {
			Values.put("sync", pSyncItemInfo.Sync);
			Values.put("last_sync_type", pSyncItemInfo.LastSyncType);
			Values.put("sync_type", pSyncItemInfo.SyncType);
			Values.put("server_id", pSyncItemInfo.ServerID);
			Values.put("real_sync_type", pSyncItemInfo.RealSyncType);
			Values.put("sync_db_result", pSyncItemInfo.SyncDBResult);
			Values.put("is_device_full", pSyncItemInfo.IsDeviceFull);
			Values.put("is_server_full", pSyncItemInfo.IsServerFull);
			Values.put("s2p_add_item", pSyncItemInfo.S2PAddItem);
			Values.put("s2p_replace_item", pSyncItemInfo.S2PReplaceItem);
			Values.put("s2p_delete_item", pSyncItemInfo.S2PDeleteItem);
			Values.put("s2p_total_item", pSyncItemInfo.S2PTotalItem);
			Values.put("p2s_add_item", pSyncItemInfo.P2SAddItem);
			Values.put("p2s_replace_item", pSyncItemInfo.P2SReplaceItem);
			Values.put("p2s_delete_item", pSyncItemInfo.P2SDeleteItem);
			Values.put("p2s_total_item", pSyncItemInfo.P2STotalItem);
			Values.put("s2p_add_item_fail", pSyncItemInfo.S2PAddItemFail);
			Values.put("s2p_replace_item_fail", pSyncItemInfo.S2PReplaceItemFail);
			Values.put("s2p_delete_item_fail", pSyncItemInfo.S2PDeleteItemFail);
			Values.put("p2s_add_item_fail", pSyncItemInfo.P2SAddItemFail);
			Values.put("p2s_replace_item_fail", pSyncItemInfo.P2SReplaceItemFail);
			Values.put("p2s_delete_item_fail", pSyncItemInfo.P2SDeleteItemFail);
			Values.put("db_name", pSyncItemInfo.DBName);
			Values.put("db_id", pSyncItemInfo.DBId);
			Values.put("db_password", pSyncItemInfo.DBPassWord);
			Values.put("db_cred_type", pSyncItemInfo.DBCredType);
			Values.put("db_next_nonce", pSyncItemInfo.DBNextNonce);
			Values.put("last_anchor", pSyncItemInfo.LastAnchor);
			Values.put("last_sync_time", pSyncItemInfo.LastSyncTime);
			Values.put("server_support_field_level", pSyncItemInfo.ServerSupportFieldLevel);
			
			SQLiteDatabase SyncItemCallLogDB = XDSApplication.xdsGetWritableDatabase();			
			
			// The where clause is built from the numeric rowId: for example, rowId 3 gives
			// rowid=3. If no such row exists, update changes nothing and nothing is logged, since
			// only exceptions are reported.
			SyncItemCallLogDB.update("sync_item_calllog",
					Values,				 
					"rowid" + "=" + rowId,
					null			
				);		 
		} catch(Exception SQLError) {
			XDSDebug.XDS_DEBUG_EXCEPTION(SQLError.toString());			
		}			
	}		
	
	/*
	 *******************************************************************
	 * @brief	Fetch Record of SyncItemCallLog Table.
	 *
	 * @param	1. rowID, 2. XDBSyncItemInfo(Out)
	 *
	 * @remark
	 *			Fetch Record of SyncItemCallLog Table.
	 * 
	 *******************************************************************
	 */		
	public static Object xdbSyncItemCallLogFetchRow(
		long 			rowId, 
		XDBSyncItemInfo pSyncItemInfo
		)
	{
		// Declared outside the try so the finally block can close it even when reading the row
		// throws.
		Cursor yCursor = null;
		
		// The order of this array fixes the cursor indexes used below, from 0 for rowid and 1 for
		// sync up to 30 for server_support_field_level, so a column added or moved here must be
		// matched in every getInt and getString call.
		String[] column = 	
			new String[]{ 
				"rowid", 
				"sync",
				"last_sync_type", 
				"sync_type", 
				"server_id",
				"real_sync_type",
				"sync_db_result", 
				"is_device_full", 
				"is_server_full",
				"s2p_add_item",
				"s2p_replace_item",
				"s2p_delete_item",
				"s2p_total_item",
				"p2s_add_item",
				"p2s_replace_item",
				"p2s_delete_item",
				"p2s_total_item",
				"s2p_add_item_fail",
				"s2p_replace_item_fail",
				"s2p_delete_item_fail",
				"p2s_add_item_fail",
				"p2s_replace_item_fail",
				"p2s_delete_item_fail",
				"db_name",
				"db_id",
				"db_password",	
				"db_cred_type", 
				"db_next_nonce", 
				"last_anchor", 
				"last_sync_time", 
				"server_support_field_level"
			};
		
		try {
			SQLiteDatabase SyncItemCallLogDB = XDSApplication.xdsGetReadableDatabase();

			// A distinct query filtered on the primary key, so the cursor holds at most one row.
			yCursor = SyncItemCallLogDB.query(
				true,
				"sync_item_calllog",
				column, 
				"rowid" + "=" + rowId, 
				null, null, null, null,
				null);			

			// When no row matches, the out object is left exactly as passed and nothing signals
			// that the row was missing; xdbSyncItemCallLogExistsRow tells the two cases apart.
			if ( yCursor.getCount() > 0 )
			{
				// Runs at most once because rowid is unique, and the rowid at index 0 is never
				// copied into the object.
				while ( yCursor.moveToNext() )
				{	
					// 0:false, 1:true
					if ( yCursor.getInt(1) == 0 ) { 
						// Only a stored 0 gives false; any other integer, such as 2, falls to the
						// else branch and gives true.
						pSyncItemInfo.Sync = false;
					} else {				
						pSyncItemInfo.Sync = true;		
					}
					pSyncItemInfo.LastSyncType = yCursor.getInt(2);
					pSyncItemInfo.SyncType = yCursor.getInt(3);
					pSyncItemInfo.ServerID = yCursor.getInt(4);					
					pSyncItemInfo.RealSyncType = yCursor.getInt(5);
					pSyncItemInfo.SyncDBResult = yCursor.getInt(6);
				
					// 0:false, 1:true
					if ( yCursor.getInt(7) == 0 ) { 
						pSyncItemInfo.IsDeviceFull = false;
					} else {				
						pSyncItemInfo.IsDeviceFull = true;		
					}
					
					// 0:false, 1:true
					if ( yCursor.getInt(8) == 0 ) { 
						pSyncItemInfo.IsServerFull = false;
					} else {				
						pSyncItemInfo.IsServerFull = true;		
					}
					
					// Indexes 9 to 22 follow the same order that insert and update use: s2p add,
					// replace, delete and total, then p2s add, replace, delete and total, then the
					// six fail counts.
					pSyncItemInfo.S2PAddItem = yCursor.getInt(9);
					pSyncItemInfo.S2PReplaceItem = yCursor.getInt(10);
					pSyncItemInfo.S2PDeleteItem = yCursor.getInt(11);
					pSyncItemInfo.S2PTotalItem = yCursor.getInt(12);
					pSyncItemInfo.P2SAddItem = yCursor.getInt(13);
					pSyncItemInfo.P2SReplaceItem = yCursor.getInt(14);
					pSyncItemInfo.P2SDeleteItem = yCursor.getInt(15);
					pSyncItemInfo.P2STotalItem = yCursor.getInt(16);
					pSyncItemInfo.S2PAddItemFail = yCursor.getInt(17);
					pSyncItemInfo.S2PReplaceItemFail = yCursor.getInt(18);
					pSyncItemInfo.S2PDeleteItemFail = yCursor.getInt(19);
					pSyncItemInfo.P2SAddItemFail = yCursor.getInt(20);
					pSyncItemInfo.P2SReplaceItemFail = yCursor.getInt(21);
					pSyncItemInfo.P2SDeleteItemFail = yCursor.getInt(22);
					// getString returns null for a NULL column, so DBName and the other text
					// fields may come back null.
					pSyncItemInfo.DBName = yCursor.getString(23); 
					pSyncItemInfo.DBId = yCursor.getString(24); 
					pSyncItemInfo.DBPassWord = yCursor.getString(25);	
					pSyncItemInfo.DBCredType = yCursor.getInt(26); 
					pSyncItemInfo.DBNextNonce = yCursor.getString(27); 
					pSyncItemInfo.LastAnchor = yCursor.getString(28); 
					pSyncItemInfo.LastSyncTime = yCursor.getString(29); 
					pSyncItemInfo.ServerSupportFieldLevel = yCursor.getInt(30); 
				}				
			}
		} catch(Exception SQLError) {
			// If a failure occurs partway through the copy, including a null pSyncItemInfo when a
			// row exists, it is logged and the object is returned partly filled.
			XDSDebug.XDS_DEBUG_EXCEPTION(SQLError.toString());		
		} finally {
			if (yCursor != null) {
				yCursor.close();
			}
		}
		
		// The same object that was passed in is returned, typed as Object, so callers keep their
		// own reference or cast the result back to XDBSyncItemInfo.
		return pSyncItemInfo;
	}
	
	/*
	 *******************************************************************
	 * @brief	Exist Record of SyncItemCallLog Table Check
	 *
	 * @param	1. rowID
	 *
	 * @remark
	 *			Exist Record of SyncItemCallLog Table Check
	 * 
	 *******************************************************************
	 */		
	public static boolean xdbSyncItemCallLogExistsRow(long rowId)
	{
		// Starts false, so both a missing row and any exception during the query give false.
		boolean bExists = false;
		
		Cursor yCursor = null;
		
		// Only the row count is used, so none of these fetched columns is ever read.
		String[] column = 	
			new String[]{ 
				"rowid", 
				"sync",
				"last_sync_type", 
				"sync_type", 
				"server_id",
				"real_sync_type",
				"sync_db_result", 
				"is_device_full", 
				"is_server_full",
				"s2p_add_item",
				"s2p_replace_item",
				"s2p_delete_item",
				"s2p_total_item",
				"p2s_add_item",
				"p2s_replace_item",
				"p2s_delete_item",
				"p2s_total_item",
				"s2p_add_item_fail",
				"s2p_replace_item_fail",
				"s2p_delete_item_fail",
				"p2s_add_item_fail",
				"p2s_replace_item_fail",
				"p2s_delete_item_fail",
				"db_name",
				"db_id",
				"db_password",	
				"db_cred_type", 
				"db_next_nonce", 
				"last_anchor", 
				"last_sync_time", 
				"server_support_field_level"
			};
		
		try {
			SQLiteDatabase SyncItemCallLogDB = XDSApplication.xdsGetReadableDatabase();
			
			yCursor = SyncItemCallLogDB.query(
				true,
				"sync_item_calllog",
				column, 
				"rowid" + "=" + rowId, 
				null, null, null, null,
				null);			

			// rowid is unique, so the count is 0 or 1: for example, rowId 7 on a table holding
			// rows 1 to 5 gives 0 and false.
			if ( yCursor.getCount() > 0 )
			{
				bExists = true;
			}
		} catch(Exception SQLError) {
			XDSDebug.XDS_DEBUG_EXCEPTION(SQLError.toString());		
		} finally {
			if (yCursor != null) {
				yCursor.close();
			}
		}
		
		return bExists;
	}		
}
