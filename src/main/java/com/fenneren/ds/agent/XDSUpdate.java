/*
 * Bridges the sync engine and the phone's call log (CallLog.Calls through the ContentResolver).
 * The map table keeps, for each row the server has accepted, its _id and the CRC it had then; a
 * session's change list is the call log compared with it: unknown rows are adds, changed rows
 * replaces, and map entries whose row is gone deletes. Server changes are written to the call log
 * and brought into the map table, so they are not sent back, and counted in the S2P counts of
 * the profile's call-log item.
 */
package com.fenneren.ds.agent;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.fenneren.ds.agent.syncitem.XDSCallLogAdapter;
import com.fenneren.ds.agent.syncitem.XDSCallLogItem;
import com.fenneren.ds.agent.syncitem.XDSVItemApi;
import com.fenneren.ds.agent.syncitem.XDSVItemTag;
import com.fenneren.ds.core.XDS;
import com.fenneren.ds.core.XDSWorkspace;
import com.fenneren.ds.db.XDBProfileInfo;
import com.fenneren.ds.db.XDBSyncItemInfo;
import com.fenneren.ds.db.XDSFile;
import com.fenneren.ds.db.XDSProfile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

public class XDSUpdate {

	public static class XDSUpdateItem {
		public int luid;
	}

	private static final String[] CALLLOG_PROJECTION = {
			CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
			CallLog.Calls.DURATION, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE };

	private final ContentResolver m_resolver;
	private final String m_szMapFile;
	private HashMap<Integer, Long> m_MapTable = new HashMap<Integer, Long>();
	private final XDSCallLogItem m_CallLogItem = new XDSCallLogItem();

	public XDSUpdate(Context context) {
		m_resolver = context.getContentResolver();
		m_szMapFile = new File(context.getFilesDir(), "calllog_map.dat").getPath();
	}

	@SuppressWarnings("unchecked")
	public void xdsInitMapDB() {
		if (XDSFile.xdsFileExist(m_szMapFile)) {
			Object table = XDSFile.xdsFileRead(m_szMapFile);
			if (table != null) {
				m_MapTable = (HashMap<Integer, Long>) table;
			}
		}
	}

	public void xdsSaveMapTable() {
		XDSFile.xdsFileWrite(m_szMapFile, m_MapTable);
	}

	private static XDSCallLogItem.XDSCallLogUpdate xdsReadRow(Cursor cursor) {
		XDSCallLogItem.XDSCallLogUpdate row = new XDSCallLogItem.XDSCallLogUpdate();
		row.m_nId = cursor.getInt(0);
		row.m_sNumber = cursor.getString(1);
		row.m_nDate = cursor.getLong(2);
		row.m_nDuration = cursor.getInt(3);
		row.m_sName = cursor.getString(4);
		row.m_nType = cursor.getInt(5);
		return row;
	}

	private XDSCallLogItem.XDSCallLogUpdate xdsQueryRow(int luid) {
		XDSCallLogItem.XDSCallLogUpdate row = null;
		Cursor cursor = m_resolver.query(ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, luid),
				CALLLOG_PROJECTION, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				row = xdsReadRow(cursor);
			}
			cursor.close();
		}
		return row;
	}

	/**
	 * Fills the change list of a session. Slow and refresh syncs (1, 6) send every row as an add;
	 * syncs from the server (4, 5) send nothing.
	 */
	public void xdsGetUpdateList(XDSProfile.XDSSyncDBInfo_t dbInfo, XDSDebug.xdsRefInt count) {
		m_CallLogItem.xdsInit();
		boolean bAllAdd = dbInfo.syncType == 1 || dbInfo.syncType == 6;
		if (bAllAdd) {
			m_MapTable.clear();
		}
		if (dbInfo.syncType != 4 && dbInfo.syncType != 5) {
			HashSet<Integer> present = new HashSet<Integer>();
			Cursor cursor = m_resolver.query(CallLog.Calls.CONTENT_URI, CALLLOG_PROJECTION, null, null, CallLog.Calls._ID);
			while (cursor != null && cursor.moveToNext()) {
				XDSCallLogItem.XDSCallLogUpdate row = xdsReadRow(cursor);
				present.add(row.m_nId);
				Long crc = m_MapTable.get(row.m_nId);
				if (crc == null) {
					row.m_nState = 1;
					m_CallLogItem.m_AddCounts++;
				} else if (crc != row.getCrc()) {
					row.m_nState = 2;
					m_CallLogItem.m_ReplaceCounts++;
				} else {
					continue;
				}
				m_CallLogItem.m_CallLogId2Array.put(row.m_nId, m_CallLogItem.m_CallLogList.size());
				m_CallLogItem.m_CallLogList.add(row);
			}
			if (cursor != null) {
				cursor.close();
			}
			for (Integer luid : m_MapTable.keySet()) {
				if (!present.contains(luid)) {
					m_CallLogItem.m_DeleteCallLogList.add(luid);
				}
			}
			m_CallLogItem.m_DeleteCounts = m_CallLogItem.m_DeleteCallLogList.size();
		}
		dbInfo.addListCount = m_CallLogItem.m_AddCounts;
		dbInfo.replaceListCount = m_CallLogItem.m_ReplaceCounts;
		dbInfo.deleteListCount = m_CallLogItem.m_DeleteCounts;
		count.val = dbInfo.addListCount + dbInfo.replaceListCount + dbInfo.deleteListCount;
	}

	/**
	 * itemType 1 add, 2 replace, 4 delete: the next item of that list, or null when none is left.
	 */
	public XDSUpdateItem xdsGetNextUpdatedItem(XDSProfile.XDSSyncDBInfo_t dbInfo, int itemType, int serverType) {
		XDSUpdateItem next = new XDSUpdateItem();
		XDSCallLogItem.XDSCallLogUpdate row = null;
		switch (itemType) {
			case 1:
				row = m_CallLogItem.xdsGetCurAddItemId();
				break;
			case 2:
				row = m_CallLogItem.xdsGetCurReplaceItemId();
				break;
			case 4:
				if (m_CallLogItem.m_DeleteCurPos < m_CallLogItem.m_DeleteCallLogList.size()) {
					next.luid = m_CallLogItem.xdsGetCurDeleteItemId();
					return next;
				}
				return null;
			default:
				return null;
		}
		if (row == null || row.m_nState != itemType) {
			return null;
		}
		next.luid = row.m_nId;
		return next;
	}

	/**
	 * Steps the list of itemType back by one, so that its last item is given again.
	 */
	public void xdsGetPrevUpdatedItem(XDSProfile.XDSSyncDBInfo_t dbInfo, int itemType) {
		switch (itemType) {
			case 1:
				m_CallLogItem.xdsGetPrevAddItemId();
				break;
			case 2:
				m_CallLogItem.m_ReplaceCurPos--;
				break;
			case 4:
				m_CallLogItem.m_DeleteCurPos--;
				break;
			default:
				break;
		}
	}

	/**
	 * item.data is the row as vCallLog text.
	 */
	public void xdsGetItem(XDSWorkspace ws, XDS.Item_t item, XDSUpdateItem next) {
		Integer index = m_CallLogItem.m_CallLogId2Array.get(next.luid);
		if (index == null) {
			item.data = "";
			item.datasize = 0;
			return;
		}
		item.data = XDSCallLogAdapter.xdsEncodeVCallLog(new XDSCallLogAdapter(m_CallLogItem.m_CallLogList.get(index)));
		item.datasize = item.data.length();
	}

	/**
	 * The server's answer to one of our adds or replaces: accepted (results 1) records the CRC the
	 * row was sent with and returns 0; anything else leaves the row to be sent again.
	 */
	public int xdsNotifyAddStatus(int dbid, int luid, int results) {
		Integer index = m_CallLogItem.m_CallLogId2Array.get(luid);
		if (results != 1 || index == null) {
			return -1;
		}
		m_MapTable.put(luid, m_CallLogItem.m_CallLogList.get(index).getCrc());
		return 0;
	}

	public int xdsNotifyReplaceStatus(int dbid, int luid, int results) {
		return xdsNotifyAddStatus(dbid, luid, results);
	}

	public int xdsNotifyDeleteStatus(int dbid, int luid, int results) {
		if (results != 1) {
			return -1;
		}
		m_MapTable.remove(luid);
		return 0;
	}

	/**
	 * After a server change has been applied: the map table takes the row as it now stands.
	 */
	public void xdsNotifyAddStatusEx(int dbid, int address, String luid, Object param) {
		XDSCallLogItem.XDSCallLogUpdate row = xdsQueryRow(Integer.parseInt(luid));
		if (row != null) {
			m_MapTable.put(row.m_nId, row.getCrc());
		}
	}

	public void xdsNotifyReplaceStatusEx(int dbid, int address, String luid, Object param) {
		xdsNotifyAddStatusEx(dbid, address, luid, param);
	}

	public void xdsNotifyDeleteStatusEx(int dbid, int address, String luid, Object param) {
		m_MapTable.remove(Integer.parseInt(luid));
	}

	/**
	 * Inserts the vCallLog in item.data as a call-log row and sets item.luid to its _id. Returns 1,
	 * -6 when the data is not a vCallLog, -1 when the insert fails. user is the session's profile.
	 */
	public int xdsAddItem(Object user, int dbid, XDS.Item_t item, int serverType) {
		XDBSyncItemInfo counts = ((XDBProfileInfo) user).CallLog_SyncInfo;
		ContentValues values = xdsDecodeVCallLog(item.data);
		if (values == null) {
			counts.S2PAddItemFail++;
			return -6;
		}
		Uri uri = m_resolver.insert(CallLog.Calls.CONTENT_URI, values);
		if (uri == null) {
			counts.S2PAddItemFail++;
			return -1;
		}
		item.luid = String.valueOf(ContentUris.parseId(uri));
		counts.S2PAddItem++;
		return 1;
	}

	/**
	 * Updates row item.luid; -4 when there is none, -6 when the data is not a vCallLog.
	 */
	public int xdsReplaceItem(Object user, int dbid, XDS.Item_t item, int serverType) {
		XDBSyncItemInfo counts = ((XDBProfileInfo) user).CallLog_SyncInfo;
		ContentValues values = xdsDecodeVCallLog(item.data);
		if (values == null) {
			counts.S2PReplaceItemFail++;
			return -6;
		}
		Uri uri = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, Long.parseLong(item.luid));
		if (m_resolver.update(uri, values, null, null) > 0) {
			counts.S2PReplaceItem++;
			return 1;
		}
		counts.S2PReplaceItemFail++;
		return -4;
	}

	/**
	 * Deletes row item.luid; -4 when there is none.
	 */
	public int xdsDeleteItem(Object user, int dbid, XDS.Item_t item) {
		XDBSyncItemInfo counts = ((XDBProfileInfo) user).CallLog_SyncInfo;
		Uri uri = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, Long.parseLong(item.luid));
		if (m_resolver.delete(uri, null, null) > 0) {
			counts.S2PDeleteItem++;
			return 1;
		}
		counts.S2PDeleteItemFail++;
		return -4;
	}

	/**
	 * Reads BEGIN:CALLLOG ... END:CALLLOG as XDSVCallLog writes it into call-log columns, or null
	 * when the text is not a vCallLog.
	 */
	private static ContentValues xdsDecodeVCallLog(String szData) {
		if (szData == null || !szData.startsWith(XDSVItemApi.xdsCallLogBegin().trim())) {
			return null;
		}
		ContentValues values = new ContentValues();
		try {
			for (String line : szData.split("\r?\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String[] params = line.substring(0, colon).split(";");
				String value = line.substring(colon + 1);
				Integer tag = XDSVItemTag.VCALLLOG_TAG.str2no.get(params[0]);
				if (tag == null) {
					continue;
				}
				for (String param : params) {
					if (param.equalsIgnoreCase("ENCODING=QUOTED-PRINTABLE")) {
						value = XDSQP.decodeQP(value);
					}
				}
				switch (tag) {
					case 0:
						values.put(CallLog.Calls.NUMBER, xdsUnescape(value));
						break;
					case 1:
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
						format.setTimeZone(TimeZone.getTimeZone("UTC"));
						values.put(CallLog.Calls.DATE, format.parse(value).getTime());
						break;
					case 2:
						values.put(CallLog.Calls.DURATION, Integer.parseInt(value.trim()));
						break;
					case 3:
						values.put(CallLog.Calls.CACHED_NAME, xdsUnescape(value));
						break;
					default:
						values.put(CallLog.Calls.TYPE, Integer.parseInt(value.trim()));
						break;
				}
			}
		} catch (Exception e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
			return null;
		}
		return values;
	}

	private static String xdsUnescape(String szValue) {
		return TextUtils.isEmpty(szValue) ? szValue : szValue.replace("\\;", ";").replace("\\\\", "\\");
	}
}
