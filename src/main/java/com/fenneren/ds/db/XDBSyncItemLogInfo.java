/*
 * Holds one sync log entry with counters starting at zero and strings starting empty;
 * xdbSyncItemLogInsertRow copies these fields into sync_item_log.
 */
package com.fenneren.ds.db;

public class XDBSyncItemLogInfo {

	public int SyncType = 0;
	public int ServerID = 0;
	public int RealSyncType = 0;
	public int SyncDBResult = 0;

	public int S2PAddItem = 0;
	public int S2PReplaceItem = 0;                        
	public int S2PDeleteItem = 0;
	public int S2PTotalItem = 0;
	
	public int P2SAddItem = 0;
	public int P2SReplaceItem = 0;
	public int P2SDeleteItem = 0;
	public int P2STotalItem = 0;
	public String LastSyncTime = "";
	public String ResultCode = "";
}
