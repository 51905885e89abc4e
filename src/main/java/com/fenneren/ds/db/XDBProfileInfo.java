/*
 * Mutable holder for one sync profile: server and credential settings, sync scheduling and
 * results, a cached-map flag and table, and call-log sync item info.
 */
package com.fenneren.ds.db;

/**
 * Profile information class
 * 
 */
public class XDBProfileInfo {
	/* variable declaration area */
	// Server Configuartion
	public int NetworkConnIndex;
	public String ServerID;
	public String ServerPS;
	public String ServerUrl;
	public String OldIMSI;
	public String NextNonce;
	public int CredType;
	public int SessionId;
	public int HttpConnectionMode;
	public int ObexType;
	// Sync Configuration
	public boolean bAutoSync;
	public int AutoSyncInterval;
	public boolean bIsSyncFlag;
	public int UISyncType;
	public long IntervalStartTime;
	public int SyncResult;
	// CachedMap Flag
	public boolean bCachedmapflag;
	// Magic Number
	public int magicNumber;
	
	public int nSyncItemLogCount;
	// CachedMap Table
	public XDBCachedMapInfo CachedMap;
	// Logs Table
	public XDBSyncItemInfo CallLog_SyncInfo;
	

	/**
	 * Constructor
	 * 
	 */
	public XDBProfileInfo() {
		/* function body start */
		CachedMap = new XDBCachedMapInfo();
		// Both nested holders are built here, so callers can fill them without null checks; all
		// other fields start at null, false or 0.
		CallLog_SyncInfo = new XDBSyncItemInfo();
	}

}
