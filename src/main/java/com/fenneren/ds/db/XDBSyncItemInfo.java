/*
 * Holds one sync database's settings, credentials and per-run results, with item counters per
 * direction for S2P and P2S and matching failure counters.
 */
package com.fenneren.ds.db;


public class XDBSyncItemInfo
{
	public int    SyncType;
	public boolean Sync;
    public String DBName;
    public int    DBCredType;
	public String LastSyncTime;
	public int   AM_PM;
	public String    DBId; 
	public boolean  IsServerFull;
	public boolean  IsDeviceFull;
	
	/**
	 * S2P counts items added, replaced and deleted, plus a total, for one run.
	 */
	public int S2PAddItem;
	public int S2PReplaceItem;
	public int S2PDeleteItem;
	public int S2PTotalItem;
	
	public int P2SAddItem;
	public int P2SReplaceItem;
	public int P2SDeleteItem;
	public int P2STotalItem;
	
	
	/**
	 * These count failed operations of each kind, per direction.
	 */
	public int S2PAddItemFail;
	public int S2PReplaceItemFail;
	public int S2PDeleteItemFail;
	
	public int P2SAddItemFail;
	public int P2SReplaceItemFail;
	public int P2SDeleteItemFail;
	
	public String DBNextNonce;
	public int    LastSyncType;
	public int    RealSyncType;
	public int    ResultCode;
	
	public int ServerSupportFieldLevel;
	public int ServerID;
	
	public String DBPassWord; 
	public String LastAnchor;
	public int SyncDBResult;
}
