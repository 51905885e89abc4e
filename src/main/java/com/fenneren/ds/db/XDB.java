/*
 * Keeps process-wide static copies of the sync profile, its call-log sync item, the active-profile
 * record and the network profile, and mirrors each one to a database row through the query
 * helpers. xdbDBInit must run first; for each slot it either fetches the stored row or builds
 * defaults from xdsPreconfig.m_RealServer and inserts them. Row keys are always the slot index
 * plus one. Most accessors take the slot from m_ActivedProfileInfo.nProfileIndex, and setters
 * update memory before the row. The sync-result methods zero the counters before a sync, append a
 * capped log afterwards, and persist the active profile each time.
 */
package com.fenneren.ds.db;

import android.text.TextUtils;

import com.fenneren.ds.agent.XDSDebug;
import com.fenneren.ds.agent.XDSPim;
import com.fenneren.ds.core.XDSLib;

import java.io.Serializable;
import java.util.Calendar;

public class XDB implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set only once xdbDBInit has loaded every record; xdbGetCurrentProfileInfo checks it to load
	 * lazily on its first call.
	 */
	public static boolean bProfileLoaded = false;
	
	/**
	 * Holds a single slot, and every loop in this class stops at one, so any profile index used
	 * here must be 0.
	 */
	public static XDBProfileInfo []m_ProfileInfo = new XDBProfileInfo[1];
	/**
	 * Backed by active-profile row 1 and replaced wholesale by xdbSetActivedProfileInfo.
	 */
	public static XDBActivedProfileInfo m_ActivedProfileInfo = new XDBActivedProfileInfo();
	public static XDSNetworkProfile m_NetworkProfile = new XDSNetworkProfile();
	
	/**
	 * Source of the default values used by the reset methods; only m_RealServer is read, for slot
	 * 0.
	 */
	public static XDSPreconfig xdsPreconfig = new XDSPreconfig();
	
	
	/**
	 * Loads the profile, call-log item, active-profile and network records, inserting defaults
	 * first for any absent row, then marks the profile as loaded.
	 */
	public static void xdbDBInit()
	{
		int nIndex;
		
		for (nIndex = 0;nIndex < 1;nIndex++)
		{
			// A new object each run, so calling this again discards in-memory edits that were
			// never written and reloads the stored values.
			m_ProfileInfo[nIndex] = new XDBProfileInfo();
			
			if (!XDBProfileQuery.xdbProfileExistsRow(nIndex+1))
			{
				xdbResetProfileInfo(m_ProfileInfo[nIndex], nIndex);
				XDBProfileQuery.xdbProfileInsertRow(m_ProfileInfo[nIndex]);
			}
			else
			{
				XDBProfileQuery.xdbProfileFetchRow(nIndex+1, m_ProfileInfo[nIndex]);
			}
			// The call-log item has its own row. If that row is missing, the whole in-memory
			// profile is reset from preconfig again, replacing the fields just fetched, and only
			// CallLog_SyncInfo is inserted.
			if (!XDBSyncItemQueryCallLog.xdbSyncItemCallLogExistsRow(nIndex+1))
			{
				xdbResetProfileInfo(m_ProfileInfo[nIndex], nIndex);
				XDBSyncItemQueryCallLog.xdbSyncItemCallLogInsertRow(m_ProfileInfo[nIndex].CallLog_SyncInfo);
				
			}
			else
			{
				XDBSyncItemQueryCallLog.xdbSyncItemCallLogFetchRow(nIndex+1, m_ProfileInfo[nIndex].CallLog_SyncInfo);
			}

		}
		
		// The active-profile record always uses row 1; its defaults select profile index 0.
		if (!XDBActivedProfileQuery.xdbActivedProfileExistsRow(1))
		{
			xdbResetActivedProfileInfo(m_ActivedProfileInfo, 0);
			XDBActivedProfileQuery.xdbActivedProfileInsertRow(m_ActivedProfileInfo);
		}
		else
		{
			XDBActivedProfileQuery.xdbActivedProfileFetchRow(1, m_ActivedProfileInfo);
		}

		for (nIndex = 0; nIndex < 1; nIndex++)
		{
			m_NetworkProfile.DsNetProfileInfo[nIndex] = new XDBNetworkProfileInfo();
			
			if (!XDBNetworkProfileQuery.xdbNetworkProfileExistsRow(nIndex+1)){
				xdbResetNetworkProfileInfo(m_NetworkProfile.DsNetProfileInfo[nIndex], nIndex);
				XDBNetworkProfileQuery.xdbNetworkProfileInsertRow(m_NetworkProfile.DsNetProfileInfo[nIndex]);
			}
			else{
				XDBNetworkProfileQuery.xdbNetworkProfileFetchRow(nIndex+1, m_NetworkProfile.DsNetProfileInfo[nIndex]);
			}
		}
		
		bProfileLoaded = true;
	}

	/**
	 * Replaces the slot and updates its row. A missing row or a null argument is only logged, and
	 * memory is then left unchanged.
	 */
	public static void xdbSetProfileInfo(XDBProfileInfo ProfileInfo, int nIndex)
	{
		if (!XDBProfileQuery.xdbProfileExistsRow(nIndex+1))
		{
			XDSDebug.XDS_DEBUG_EXCEPTION(String.format("Not Exist Profile[%d] Db !!!", nIndex+1));
		}
		else
		{
			if (ProfileInfo != null)
			{
				m_ProfileInfo[nIndex] = ProfileInfo;
				XDBProfileQuery.xdbProfileUpdateRow(nIndex+1, ProfileInfo);
			}
			else
			{
				XDSDebug.XDS_DEBUG_EXCEPTION(String.format("ProfileInfo is null!!!"));
			}
		}
	}
	/**
	 * Performs no load check, so before xdbDBInit the slot is still the array default, null.
	 */
	public static XDBProfileInfo xdbGetProfileInfo(int index)
	{
		return m_ProfileInfo[index];
	}
	
	/**
	 * Writes the in-memory active profile back to its row; the counter and log methods below use
	 * this to persist their changes.
	 */
	public static void xdbSetCurrentProfileInfo()
	{
		int nIndex = XDB.xdbGetActivedProfileIndex();
		
		if(!XDBProfileQuery.xdbProfileExistsRow(nIndex+1))
		{
			XDSDebug.XDS_DEBUG_EXCEPTION(String.format("Not Exist Profile[%d] Db !!!", nIndex+1));
		}
		else
		{	
			XDBProfileQuery.xdbProfileUpdateRow(nIndex+1, m_ProfileInfo[nIndex]);
		}
	}
	
	/**
	 * Returns the slot object itself, so changes a caller makes to it reach the database only
	 * through a later setter.
	 */
	public static XDBProfileInfo xdbGetCurrentProfileInfo()
	{
		if (!bProfileLoaded)
		{		
			xdbDBInit();			
		}

		int nProfileIndex = xdbGetActivedProfileIndex();
		XDSDebug.XDS_DEBUG("nProfileIndex=" + nProfileIndex);
		
		return m_ProfileInfo[nProfileIndex];		
	}

	public static void xdbSetCurrentProfileInfo(XDBProfileInfo ProfileInfo)
	{
		int nIndex = XDB.xdbGetActivedProfileIndex();		
		
		if(!XDBProfileQuery.xdbProfileExistsRow(nIndex+1))
		{
			XDSDebug.XDS_DEBUG_EXCEPTION(String.format("Not Exist Profile[%d] Db !!!", nIndex+1));
		}
		else
		{			
			m_ProfileInfo[nIndex] = ProfileInfo;
			XDBProfileQuery.xdbProfileUpdateRow(nIndex+1, m_ProfileInfo[nIndex]);
		}		
	}

	/**
	 * Stores the caller's object as the static record, so later index or ID changes edit that same
	 * object.
	 */
	public static void xdbSetActivedProfileInfo(XDBActivedProfileInfo ActivedProfileInfo)
	{
		if(!XDBActivedProfileQuery.xdbActivedProfileExistsRow(1))
		{
			XDSDebug.XDS_DEBUG_EXCEPTION("Not Exist ActivedProfile Db !!!");
		}
		else
		{
			m_ActivedProfileInfo = ActivedProfileInfo;
			XDBActivedProfileQuery.xdbActivedProfileUpdateRow(1, m_ActivedProfileInfo);
		}
	}

	/**
	 * The in-memory index changes even when the row is missing and the update below only logs.
	 */
	public static void xdbSetActivedProfileIndex(int nIndex)
	{
		m_ActivedProfileInfo.nProfileIndex = nIndex;
		xdbSetActivedProfileInfo(m_ActivedProfileInfo);
	}

	public static int xdbGetActivedProfileIndex()
	{
		return m_ActivedProfileInfo.nProfileIndex;
	}

	/**
	 * Names are filled from the preconfig server name when the active-profile record is reset.
	 */
	public static String xdbGetProfileName(int index)
	{		
		return m_ActivedProfileInfo.SetProfileName[index];
	}

	/**
	 * Returns -1 for an empty or null name or when nothing matches; a name equal to slot 0's
	 * stored name returns 0.
	 */
	public static int xdbGetProfileIndex(String szName)
	{		
		int nRet = -1;
		String szProfileName = null;
		int i=0;
		
		if (!TextUtils.isEmpty(szName))
		{
			for(i=0;i<1;i++)
			{
				szProfileName = xdbGetProfileName(i);
				if (szName.equals(szProfileName))
				{
					nRet = i;
					break;
				}
			}
		}
		else
		{
			XDSDebug.XDS_DEBUG("szName is null!");
		}
		
		return nRet;
	}

	/**
	 * Memory is updated before the existence check, so the new ID stays in memory even if the row
	 * is absent.
	 */
	public static void xdbSetProfileServerID(int nIndex, String szServerID)
	{
		m_ActivedProfileInfo.SetProfileID[nIndex] = szServerID;
		if (!XDBActivedProfileQuery.xdbActivedProfileExistsRow(1))
		{
			XDSDebug.XDS_DEBUG_EXCEPTION("Not Exist ActivedProfile Db !!!");
		}
		else
		{
			XDBActivedProfileQuery.xdbActivedProfileUpdateRow(1, m_ActivedProfileInfo);
		}
	}

	/**
	 * Copies the given profile's slot entries into the static holder rather than replacing the
	 * holder, skipping any slot whose row is missing.
	 */
	public static void xdbSetNetworkProfile(XDSNetworkProfile NetworkProfile)
	{
		int nIndex;
		for (nIndex = 0; nIndex < 1; nIndex++)
		{
			if (!XDBNetworkProfileQuery.xdbNetworkProfileExistsRow(nIndex+1))
			{
				XDSDebug.XDS_DEBUG_EXCEPTION(String.format("Not Exist NetworkProfile[%d] Db !!!", nIndex+1));
			}
			else
			{
				m_NetworkProfile.DsNetProfileInfo[nIndex] = NetworkProfile.DsNetProfileInfo[nIndex];
				XDBNetworkProfileQuery.xdbNetworkProfileUpdateRow(nIndex+1, m_NetworkProfile.DsNetProfileInfo[nIndex]);
			}
		}
	}

	public static XDSNetworkProfile xdbGetNetworkProfile()
	{
		return m_NetworkProfile;
	}
	
	/**
	 * Sets only the index and slot 0's name and ID from the preconfig real server; other fields
	 * keep their values.
	 */
	public static void xdbResetActivedProfileInfo(Object data, int nMagicNumber)
	{	
		XDBActivedProfileInfo ActivedProfile = (XDBActivedProfileInfo)data;
		int nIndex;
		
		ActivedProfile.nProfileIndex = 0;
		
		for (nIndex=0;nIndex < 1;nIndex++)
		{
			if (nIndex == 0)
			{
				ActivedProfile.SetProfileName[nIndex] = xdsPreconfig.m_RealServer.m_szServerName;
				ActivedProfile.SetProfileID[nIndex] = xdsPreconfig.m_RealServer.m_szServerId;
			}			
		}
	}
	/**
	 * Copies the preconfig network settings field by field; both DNS fields are set to fixed
	 * strings.
	 */
	private static void xdbResetNetworkProfileInfoFromPreconfig(XDBNetworkProfileInfo NetworkProfileInfo, XDSPreconfigInfo PreconfigInfo)
	{	
		NetworkProfileInfo.NetProfileName = PreconfigInfo.m_szNetworkProfileName;
		NetworkProfileInfo.NetHomeURL = PreconfigInfo.m_szNetworkProfileHomeUrl;
		NetworkProfileInfo.BearerUse = PreconfigInfo.m_bNetworkProfileBearerUse;
		NetworkProfileInfo.ProxyUse = PreconfigInfo.m_bNetworkProfileProxyUse;
		NetworkProfileInfo.ProxyAddress = PreconfigInfo.m_szNetworkProfileProxyAddress;
		NetworkProfileInfo.ProxyPort = PreconfigInfo.m_szNetworkProfileProxyPort;
		NetworkProfileInfo.APN = PreconfigInfo.m_szNetworkProfileApn;
		NetworkProfileInfo.ApnLoginID = PreconfigInfo.m_szNetworkProfileId;
		NetworkProfileInfo.ApnPassword = PreconfigInfo.m_szNetworkProfilePassword;
		NetworkProfileInfo.GprsDns1 = "4";
		NetworkProfileInfo.GprsDns2 = "4";
	}

	/**
	 * Only slot 0 has defaults; any other index leaves the object untouched.
	 */
	public static void xdbResetNetworkProfileInfo(XDBNetworkProfileInfo NetworkProfileInfo, int nIndex)
	{	
		switch (nIndex)
		{
		case 0:
			{
				xdbResetNetworkProfileInfoFromPreconfig(NetworkProfileInfo, xdsPreconfig.m_RealServer);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resets server credentials, URL, counters and call-log settings; the default nonce and an
	 * enabled call-log sync are applied only for slot 0.
	 */
	private static void xdbResetProfileInfoFromPreconfig(int nIndex, XDBProfileInfo profileInfo, XDSPreconfigInfo preconfigInfo)
	{
		profileInfo.ServerID = preconfigInfo.m_szServerId;
		profileInfo.ServerPS = preconfigInfo.m_szServerPassword;
		profileInfo.UISyncType = 1;
		profileInfo.NetworkConnIndex = 0;
		profileInfo.ServerUrl = preconfigInfo.m_szServerUrl;	
		profileInfo.nSyncItemLogCount = 0;
		profileInfo.CredType = preconfigInfo.m_nAuthType;
		if(nIndex == 0)
		{
			profileInfo.NextNonce = preconfigInfo.m_szDefaultNonce;	
		}
		if(nIndex == 0)
		{
			profileInfo.CallLog_SyncInfo.Sync = true;
		}
		else
		{
			profileInfo.CallLog_SyncInfo.Sync = false;
		}
		profileInfo.CallLog_SyncInfo.SyncType= 3;		
		profileInfo.CallLog_SyncInfo.DBName = preconfigInfo.m_szCallLogDbName;		
	}

	/**
	 * Same values as the slot-0 reset, except that when bExist is true the stored ServerID is
	 * kept.
	 */
	private static void xdbResetDefaultIndexProfileInfoFromPreconfig(XDBProfileInfo profileInfo, XDSPreconfigInfo preconfigInfo, boolean bExist)
	{
		if(bExist == false)
			profileInfo.ServerID = preconfigInfo.m_szServerId;
		profileInfo.ServerPS = preconfigInfo.m_szServerPassword;
		profileInfo.UISyncType = 1;
		profileInfo.NetworkConnIndex = 0;
		profileInfo.ServerUrl = preconfigInfo.m_szServerUrl;
		profileInfo.nSyncItemLogCount = 0;
		profileInfo.CredType = preconfigInfo.m_nAuthType;
		
		profileInfo.NextNonce = preconfigInfo.m_szDefaultNonce;	
		profileInfo.CallLog_SyncInfo.Sync = true;
		profileInfo.CallLog_SyncInfo.SyncType= 3;		
		profileInfo.CallLog_SyncInfo.DBName = preconfigInfo.m_szCallLogDbName;		
	}
	
	public static void xdbResetDefaultIndexProfileInfo(XDBProfileInfo ProfileInfo, boolean bExist)
	{
		xdbResetDefaultIndexProfileInfoFromPreconfig(ProfileInfo, xdsPreconfig.m_RealServer, bExist);
	}
	
	/**
	 * Only slot 0 is reset; for other indices the object keeps its current values.
	 */
	public static void xdbResetProfileInfo(XDBProfileInfo ProfileInfo, int nIndex)
	{
		switch (nIndex)
		{
		case 0:
			{
				xdbResetProfileInfoFromPreconfig(nIndex, ProfileInfo, xdsPreconfig.m_RealServer);
			}
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Returns the active profile's call-log item for dbid 0 and null for any other id, which
	 * callers must check.
	 */
	public static XDBSyncItemInfo xdbCurrentSyncDBInfo(int dbid)
	{				
		XDBSyncItemInfo SyncItemInfo = null;

		int nProfileIndex = XDB.xdbGetActivedProfileIndex();
		
		XDBProfileInfo ProfileInfo = m_ProfileInfo[nProfileIndex];
		
		// database id 0 is the call log
		if (dbid == 0)
		{
			SyncItemInfo = ProfileInfo.CallLog_SyncInfo;
		}
		
		return SyncItemInfo;
	}

	/**
	 * Sets the map on the active profile and writes its bytes to a file named from the profile
	 * index; for index 0 the name ends "map_cached.dat0.dat". Returns the write result.
	 */
	public static boolean xdbSetCachedMapInfo(XDBCachedMapInfo cachedMap)
	{
		boolean ret = false;
		
		int nProfileIndex = XDB.xdbGetActivedProfileIndex();
		XDSDebug.XDS_DEBUG("nProfileIndex = " + nProfileIndex);
		m_ProfileInfo[nProfileIndex].CachedMap = cachedMap;
	
		String szFilePath = String.format("%s%s%d.dat", "data/data/com.fenneren.ds/", "map_cached.dat", nProfileIndex);
		
		ret = XDSFile.xdsFileWrite(szFilePath, cachedMap.CachedMap);
		
		return ret;
	}
	
	/**
	 * Hands the active profile's current map to XDSPim, then replaces it with an empty map and
	 * overwrites the file, so each map is read once. Always returns true.
	 */
	public static boolean xdbGetCachedMapInfo()
	{
		XDBCachedMapInfo ResetCachedMap = new XDBCachedMapInfo();
		
		int nProfileIndex = XDB.xdbGetActivedProfileIndex();
		XDSDebug.XDS_DEBUG("nProfileIndex : " + nProfileIndex);
		
		XDSPim.m_cachedMapInfo = m_ProfileInfo[nProfileIndex].CachedMap;
		XDSDebug.XDS_DEBUG("contacts cachedmap info read. and reset");
		xdbSetCachedMapInfo(ResetCachedMap);
		return true;
	}

	/**
	 * Persists the whole active profile through xdbSetProfileInfo, not just the flag.
	 */
	public static void xdbSetCachedMapFlag(boolean bCachedMapFlag)
	{
		int nProfileIndex = XDB.xdbGetActivedProfileIndex();
		XDSDebug.XDS_DEBUG("xdbSetCachedMapFlag : " + bCachedMapFlag);
		m_ProfileInfo[nProfileIndex].bCachedmapflag = bCachedMapFlag;
		XDB.xdbSetProfileInfo(m_ProfileInfo[nProfileIndex], nProfileIndex);
	}

	public static boolean xdbGetCachedMapFlag()
	{
		int nProfileIndex = XDB.xdbGetActivedProfileIndex();
		boolean bCachedMapFlag = m_ProfileInfo[nProfileIndex].bCachedmapflag;
		XDSDebug.XDS_DEBUG("xdbGetCachedMapFlag : " + bCachedMapFlag);
		return bCachedMapFlag;
	}

	/**
	 * Before a sync, zeros every counter of each enabled item, sets SyncDBResult to 1, stamps the
	 * local time and AM/PM, then persists the profile.
	 */
	public static void xdbInitSyncResultValues()
	{
		int	i;
		String time = XDSLib.xdsGetCurrentLocalTime();
		Calendar cal = Calendar.getInstance();
		
		for(i = 0;i < 1;i++)
		{
			XDBSyncItemInfo DBInfo = xdbCurrentSyncDBInfo(i);
			
			if ((DBInfo != null) && (DBInfo.Sync))
			{
				DBInfo.S2PTotalItem 		= 0;
				DBInfo.S2PAddItem 		= 0;
				DBInfo.S2PReplaceItem 	= 0;
				DBInfo.S2PDeleteItem 	= 0;

				DBInfo.P2STotalItem 		= 0;
				DBInfo.P2SAddItem 		= 0;
				DBInfo.P2SReplaceItem 	= 0;
				DBInfo.P2SDeleteItem 	= 0;

				DBInfo.S2PAddItemFail     = 0;
				DBInfo.S2PReplaceItemFail = 0;
				DBInfo.S2PDeleteItemFail  = 0;

				DBInfo.P2SAddItemFail     = 0;
				DBInfo.P2SReplaceItemFail = 0;
				DBInfo.P2SDeleteItemFail  = 0;

				DBInfo.SyncDBResult 		= 1;
				DBInfo.LastSyncTime = time;
				DBInfo.AM_PM = cal.get(Calendar.AM_PM);
			}
		}
		xdbSetCurrentProfileInfo();
	}
	
	/**
	 * Adds the counts into the log entry and copies the type, server and result fields; a disabled
	 * item leaves the entry at its initial values.
	 */
	private static void xdbMakeSyncItemLogInfo(XDBSyncItemLogInfo SyncItemLogInfo, XDBSyncItemInfo SyncItemInfo)
	{
		if (SyncItemInfo.Sync)
		{
			SyncItemLogInfo.S2PAddItem		+= SyncItemInfo.S2PAddItem;
			SyncItemLogInfo.S2PReplaceItem 	+= SyncItemInfo.S2PReplaceItem;
			SyncItemLogInfo.S2PDeleteItem 	+= SyncItemInfo.S2PDeleteItem;
			SyncItemLogInfo.S2PTotalItem 	+= SyncItemInfo.S2PTotalItem;

			SyncItemLogInfo.P2SAddItem 		+= SyncItemInfo.P2SAddItem;
			SyncItemLogInfo.P2SReplaceItem 	+= SyncItemInfo.P2SReplaceItem;
			SyncItemLogInfo.P2SDeleteItem 	+= SyncItemInfo.P2SDeleteItem;
			SyncItemLogInfo.P2STotalItem 	+= SyncItemInfo.P2STotalItem;

			SyncItemLogInfo.SyncType = SyncItemInfo.SyncType;
			SyncItemLogInfo.ServerID= SyncItemInfo.ServerID;
			SyncItemLogInfo.RealSyncType= SyncItemInfo.RealSyncType;

			SyncItemLogInfo.SyncDBResult = SyncItemInfo.SyncDBResult;
			SyncItemLogInfo.LastSyncTime = SyncItemInfo.LastSyncTime;
			
		}
	}
	
	/**
	 * Builds a log entry from the call-log item and caps the stored count. At 49 the count becomes
	 * 50 before the insert; at 50 row 1 is deleted first and the count stays 50. The count is then
	 * saved with the profile.
	 */
	public static void xdbInsertSyncItemLogInfo()
	{
		int nIndex = xdbGetActivedProfileIndex();
	
		XDBProfileInfo ProfileInfo = m_ProfileInfo[nIndex];	
		XDBSyncItemLogInfo SyncItemLogInfo = new XDBSyncItemLogInfo();

		xdbMakeSyncItemLogInfo(SyncItemLogInfo, ProfileInfo.CallLog_SyncInfo);
		
		// keep at most 50 log rows, dropping the oldest one
		if (m_ProfileInfo[nIndex].nSyncItemLogCount >= 50)
		{
			XDBSyncItemLogQuery.xdbSyncItemLogDeleteRow(1);
			m_ProfileInfo[nIndex].nSyncItemLogCount = 50;
		}
		else
		{
			m_ProfileInfo[nIndex].nSyncItemLogCount++;
		}
		
		XDBSyncItemLogQuery.xdbSyncItemLogInsertRow(SyncItemLogInfo);
		
		xdbSetCurrentProfileInfo();
	}
	
	/**
	 * Reads the session id from the active slot without a load check.
	 */
	public static int xdbGetProfileSessionId()
	{		
		int nIndex = XDB.xdbGetActivedProfileIndex();
		return m_ProfileInfo[nIndex].SessionId;
	}
}
