/*
 * The agent's view of the phone's databases: which ones the active profile syncs (the call log
 * only), where a session's result is recorded, and the cached map of unsent LUID/GUID pairs.
 */
package com.fenneren.ds.agent;

import com.fenneren.ds.core.XDS;
import com.fenneren.ds.core.XDSLinkedList;
import com.fenneren.ds.core.XDSWorkspace;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBCachedMapInfo;
import com.fenneren.ds.db.XDBSyncItemInfo;
import com.fenneren.ds.db.XDSProfile;

public class XDSPim {
	public static final String XDS_CALLLOG_SOURCE = "./CallLog";
	public static final String XDS_CALLLOG_MIME_TYPE = "text/x-vcalllog";

	public static XDBCachedMapInfo m_cachedMapInfo = new XDBCachedMapInfo();

	/**
	 * Adds one entry per enabled sync item of the active profile; returns 1, or 0 when none is
	 * enabled.
	 */
	public static int xdsGetSyncDBInfo(XDSWorkspace ws, XDSLinkedList dbInfoList) {
		XDBSyncItemInfo item = XDB.xdbCurrentSyncDBInfo(0);
		if (item == null || !item.Sync) {
			return 0;
		}
		XDSProfile.XDSSyncDBInfo_t dbInfo = new XDSProfile.XDSSyncDBInfo_t();
		dbInfo.id = 0;
		dbInfo.sync = true;
		dbInfo.syncType = item.SyncType;
		dbInfo.source = XDS_CALLLOG_SOURCE;
		dbInfo.target = item.DBName;
		dbInfo.lastAnchor = item.LastAnchor;
		dbInfo.userID = item.DBId;
		dbInfo.password = item.DBPassWord;
		dbInfo.credType = item.DBCredType;
		dbInfo.nextnonce = item.DBNextNonce;
		dbInfo.txPref = XDS_CALLLOG_MIME_TYPE;
		dbInfo.rxPref = XDS_CALLLOG_MIME_TYPE;
		dbInfoList.xdsAddObjectAtLast(dbInfo);
		return 1;
	}

	/**
	 * Records a database's result (1 failed, 2 done, 3 stopped by the user) in its sync item; a
	 * finished session also keeps the new anchor. XDSUser.xdsFinalize persists it.
	 */
	public static void xdsApplySyncResult(Object user, XDSProfile.XDSSyncDBInfo_t dbInfo, int result, String nextAnchor) {
		XDBSyncItemInfo item = XDB.xdbCurrentSyncDBInfo(dbInfo.id);
		if (item == null) {
			return;
		}
		item.SyncDBResult = result;
		if (result == 2) {
			item.LastAnchor = nextAnchor;
			item.LastSyncType = dbInfo.syncType;
		}
	}

	public static void xdsCacheMapItem(XDSProfile.XDSSyncDBInfo_t dbInfo) {
		m_cachedMapInfo = new XDBCachedMapInfo();
		dbInfo.mapList.xdsSetCurrentObject(0);
		XDS.XDSMapItem_t mapItem = (XDS.XDSMapItem_t) dbInfo.mapList.xdsGetNextObject();
		for (int i = 0; mapItem != null && i < m_cachedMapInfo.CachedMap.length; i++) {
			m_cachedMapInfo.CachedMap[i] = mapItem;
			mapItem = (XDS.XDSMapItem_t) dbInfo.mapList.xdsGetNextObject();
		}
		XDB.xdbSetCachedMapFlag(true);
	}

	public static void xdsCreateCachedMap(XDSProfile.XDSSyncDBInfo_t dbInfo) {
		for (XDS.XDSMapItem_t mapItem : m_cachedMapInfo.CachedMap) {
			if (mapItem != null) {
				dbInfo.mapList.xdsAddObjectAtLast(mapItem);
			}
		}
	}

	public static void xdsSaveCachedMap() {
		XDB.xdbSetCachedMapInfo(m_cachedMapInfo);
	}

	public static void xdsCachedMapInit() {
		m_cachedMapInfo = new XDBCachedMapInfo();
	}
}
