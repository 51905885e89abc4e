/*
 * Turns incoming push messages into agent work. Raw WAP or IP push bytes are wrapped in an
 * XNOTIMessage and posted as message 20. The static helpers apply a parsed trigger's header and
 * body to profile 0, and map UI-mode and sync-type codes to internal values. The header and body
 * handlers each read profile 0 from XDB, edit it and write it back, so calling them one after the
 * other keeps both sets of changes.
 */
package com.fenneren.ds.noti;

import android.text.TextUtils;

import com.fenneren.ds.agent.XDSDebug;
import com.fenneren.ds.core.XDSMsg;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBProfileInfo;

public class XNOTIAdapter {
	public XNOTIAdapter() {
	}

	/**
	 * Parses the WSP header first, and true means only that parsing succeeded: an unsupported
	 * content type is logged but still returns true, while a failed parse returns false and posts
	 * nothing.
	 */
	public boolean xnotiPushAdpReceiveMsg(byte[] pMsg, int nMsgLen) {
		boolean bResult = false;
		XNOTIWapPush ptWapPush = XNOTIHandler.xnotiPushHdrParsingWSPHeader(pMsg, nMsgLen);
        if( ptWapPush == null)
        {
            XDSDebug.XDS_DEBUG_EXCEPTION("xnotiPushHdrParsingWSPHeader Error");
        }
        else
        {
            switch(ptWapPush.tWapPushInfo.nContentType)
            {
                // Only content type 0x4E is forwarded, with the whole raw buffer, header included,
                // in pData along with its length.
                case 0x4E:
                {
                    XNOTIMessage ptNoti = new XNOTIMessage();
                    ptNoti.push_type=1;
                    ptNoti.dataSize = nMsgLen;
                    ptNoti.pData = pMsg;

                    XDSMsg.xdsSendMessage(20, ptNoti, null);
                }
                break;
                default:
                    XDSDebug.XDS_DEBUG_EXCEPTION("Not Support Content Type :"+String.format("0x%x",ptWapPush.tWapPushInfo.nContentType));
                break;
            }
            bResult = true;
        }
		
		
		return bResult;
	}

	/**
	 * Skips header parsing and always returns true; unlike the WAP path, the bytes go into pBody
	 * and bodySize and pData stays unset.
	 */
	public boolean xnotiIPPushAdpReceiveMsg(byte[] pMsg, int nMsgLen) 
    {
        XNOTIMessage ptNoti = new XNOTIMessage();
        ptNoti.push_type=1;
        ptNoti.pBody = pMsg;
		ptNoti.bodySize = nMsgLen;
		XDSMsg.xdsSendMessage(20, ptNoti, null);
        return true;
	}
	
	/**
	 * Maps modes 1 to 4 onto UI events 40 to 43, so mode 3 gives 42; any other value falls back to
	 * 40, the same as mode 1.
	 */
	public static void xnotiPushAdpNotiMessageUiMode(int nNotiUiEvent) {
		int nEventID = 40;
		switch(nNotiUiEvent) {
		case 0x01 :
			XDSDebug.XDS_DEBUG("XNOTI_MODE_NOT_SPECIFIED");
			nEventID = 40;
			break;
		case 0x02 :
			XDSDebug.XDS_DEBUG("XNOTI_MODE_BACKGROUND");
			nEventID = 41;
			break;
		case 0x03 :
			XDSDebug.XDS_DEBUG("XNOTI_MODE_INFORMATIVE");
			nEventID = 42;
			break;
		case 0x04 :
			XDSDebug.XDS_DEBUG("XNOTI_MODE_INTERACTIVE");
			nEventID = 43;
			break;
		default :
			XDSDebug.XDS_DEBUG("default");
			nEventID = 40;
			break;
		}
		
		XDSMsg.xdsSendMessageUI(nEventID, null, null);
	}
	
	
	
	/**
	 * Compares the code's decimal text with fixed strings, so 208 becomes "208" and yields 6 and
	 * 209 yields 4; any value outside 206 to 210 yields 0.
	 */
	public static int xnotiPushAdpNotiMessageSyncType(int nSyncType) {
		
		String szSyncType = String.valueOf(nSyncType);
				
		int uiSyncType = 0;
		if("206".compareTo(szSyncType) == 0) {
			XDSDebug.XDS_DEBUG("TWO-WAY BY SERVER");
			uiSyncType = 2;
		}else if("207".compareTo(szSyncType) == 0) {
			XDSDebug.XDS_DEBUG("ONE-WAY FROM CLIENT BY SERVER");
			uiSyncType = 3;
		}else if("208".compareTo(szSyncType) == 0) {
			XDSDebug.XDS_DEBUG("REFRESH FROM CLIENT BY SERVER");
			uiSyncType = 6;
		}else if("209".compareTo(szSyncType) == 0) {
			XDSDebug.XDS_DEBUG("ONE-WAY FROM SERVER BY SERVER");
			uiSyncType = 4;
		}else if("210".compareTo(szSyncType) == 0) {
			XDSDebug.XDS_DEBUG("REFRESH FROM SERVER BY SERVER");
			uiSyncType = 5;
		}else {
			XDSDebug.XDS_DEBUG("XDS_SYNC_TYPE_UNDEFINE");
			uiSyncType = 0;
		}
		
		return uiSyncType;
	}
	
	
	/**
	 * Returns true only when the server ID contains a fixed marker string, and only then is
	 * profile 0 rewritten; a session ID of zero or less keeps the stored one.
	 */
	public static boolean xnotiPushAdpNotiHeaderMessage(XNOTITriggerHeader headerMsg) {
		boolean bRet = false;
		if (headerMsg != null) {
			if (!TextUtils.isEmpty(headerMsg.pServerID)) {

                XDSDebug.XDS_DEBUG_PRIVATE("headerMsg.pServerID "+headerMsg.pServerID);
				if (headerMsg.pServerID.contains("samsungdive")) {
					
					XDBProfileInfo profile = XDB.xdbGetProfileInfo(0);
					if(headerMsg.sessionID >0) {
						profile.SessionId =  headerMsg.sessionID;
					}
					XDB.xdbSetProfileInfo(profile, 0);
					
					bRet = true;

				}else {
					XDSDebug.XDS_DEBUG("Undefine server Id !!!!!!!!!!!!!");
				}
			}else {
				XDSDebug.XDS_DEBUG("headerMsg.pServerID is null");
			}
		}else {
			XDSDebug.XDS_DEBUG("headerMsg.pServerID is null");
		}

		return bRet;
	}
	
	/**
	 * Returns true only when some sync entry names the call-log database and its code maps to a
	 * type from 1 to 6. Exactly number_Of_Syncs entries of syncInfo are read.
	 */
	public static boolean xnotiPushAdpNotiBodyMessage(XNOTITriggerBody bodyMsg) {
		boolean bRet = false;
				
		XDBProfileInfo profile = XDB.xdbGetProfileInfo(0);
		int nUiSyncType = 0;
		if(bodyMsg.number_Of_Syncs == 0) {
			XDSDebug.XDS_DEBUG("Number of sync is 0, bRet = false"); 
		}else {
			// Once a match sets bRet, later non-matching entries no longer clear Sync, and with
			// several matches the last one's sync type wins.
			for(int i=0;i<bodyMsg.number_Of_Syncs;i++) {
				if(bodyMsg.syncInfo[i].serverUri.compareTo(profile.CallLog_SyncInfo.DBName) == 0) {
					profile.CallLog_SyncInfo.Sync = true;
					profile.CallLog_SyncInfo.SyncType = xnotiPushAdpNotiMessageSyncType(bodyMsg.syncInfo[i].syncType);
					nUiSyncType = profile.CallLog_SyncInfo.SyncType;
					bRet = true;
					XDSDebug.XDS_DEBUG("Selected CALLLOG");
				}else if(!bRet) {
					profile.CallLog_SyncInfo.Sync = false;
				}				
			}

			
			// A zero type, from no match or an unknown code, clears bRet, but the profile is still
			// written back below.
			switch(nUiSyncType) {
			case 1:
				profile.UISyncType = 1;
				break;
			case 2:
				profile.UISyncType = 2;
				break;
			case 3:
				profile.UISyncType = 3;
				break;
			case 4:
				profile.UISyncType = 4;
				break;
			case 5:
				profile.UISyncType = 5;
				break;
			case 6:
				profile.UISyncType = 6;
				break;	
			default :
				bRet = false;
				XDSDebug.XDS_DEBUG("UISyncType is not exist"); 
				break;
			}
			
			XDB.xdbSetProfileInfo(profile, 0);
		}
		return bRet;
	}
	
}
