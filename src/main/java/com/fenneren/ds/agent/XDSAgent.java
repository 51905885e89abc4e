/*
 * Runs one SyncML data-sync session on the client as a state machine kept in the shared static
 * workspace m_ws. xdsInitSync builds a workspace through xdsSyncInit, encodes the init package
 * with xdsSendInit and sends it. Each later xdsDoSync call receives and parses the server reply,
 * checks the auth and command state, then encodes and sends the next package chosen by
 * m_ws.m_state: init, client modifications, map or finish. Failures become return codes through
 * xdsDoSyncReturnFail. A session ends through xdsExitSync or xdsAbortSync, which both save the map
 * table and call xdsDestroy. Static stop, suspend, sync-mode and sync-start flags are checked
 * between steps, so setting them ends encoding early.
 */
package com.fenneren.ds.agent;

import android.content.Context;
import android.text.TextUtils;

import com.fenneren.ds.adapter.XDSAgentAdapter;
import com.fenneren.ds.adapter.XDSDevInfoAdapter;
import com.fenneren.ds.adapter.XDSPhoneStatus;
import com.fenneren.ds.core.XDS;
import com.fenneren.ds.core.XDSEncoder;
import com.fenneren.ds.core.XDSLinkedList;
import com.fenneren.ds.core.XDSMsg;
import com.fenneren.ds.core.XDSParser;
import com.fenneren.ds.core.XDSWorkspace;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBProfileInfo;
import com.fenneren.ds.db.XDSProfile;
import com.fenneren.ds.tp.XTPAdapter;

import java.util.Calendar;

public class XDSAgent {
	/**
	 * Static, so every XDSAgent instance shares one session workspace; xdsSyncInit sets it and
	 * xdsDestroy sets it back to null.
	 */
	public static XDSWorkspace m_ws = null;
	public Context m_context;	
	/**
	 * Set only through xdsSetSyncMode; xdsAbortSync writes per-database results only when this is
	 * true and m_ws is not null.
	 */
	private static boolean m_inSync = false;
	/**
	 * Polled by xdsSendClientModification, xdsInitSync and xdsDoSync; when true, encoding loops
	 * break and nothing is sent. xdsDestroy clears it.
	 */
	private static boolean m_bStopping = false;
	/**
	 * xdsDestroy sets this to true when the message queue still holds a request, and to false
	 * otherwise.
	 */
	private static boolean m_SyncStart = false;
	public static boolean gSuspendState = false;
	public XDSUpdate gUpdateAdapter;
	public XTPAdapter ghttpAdapter;

	/**
	 * Start time in milliseconds, set by xdsInitSync; xdsDestroy subtracts it from _endSyncTime to
	 * log the total sync time.
	 */
	private long _beginSyncTime;
	private long _endSyncTime;
	
	/**
	 * Bound for xdsIsRetryConnect: with 3, three calls after a reset return true and the fourth
	 * returns false.
	 */
	private final int XDS_MAX_RETRY_COUNT = 3;
	private int m_RetryConnectCount = 0;

	/**
	 * Last result of xdsInitSync or xdsDoSyncReturnFail: 0 for success, negative values for the
	 * failure kinds handled in xdsDoSyncReturnFail.
	 */
	private int m_lastRet = 0;

	/**
	 * Must run before any session method, because it creates the update and HTTP adapters the
	 * other methods use and resets all session flags.
	 */
	public void xdsInitAgent ( Context context ) {
		m_context = context;
		m_ws = null;
		m_lastRet = 0;
		m_inSync = false;
		m_bStopping = false;
		m_SyncStart = false;
		gUpdateAdapter = new XDSUpdate( context );
		ghttpAdapter = new XTPAdapter(context);
	}
	/**
	 * Drains m_ws.m_statusList from the front and encodes each pending Status into the current
	 * encoder, so the list is empty afterwards and no status goes out twice. It must run after
	 * xdsEncStartSyncBody. The returned multiMessage flag stays false as written.
	 */
	boolean xdsIncludeStatus() {
		XDSEncoder encoder =  m_ws._e;	
		boolean multiMessage = false;
		XDS.XDSStatus status = null;
		XDSDebug.XDS_DEBUG("called");
		status = (XDS.XDSStatus) m_ws.m_statusList.xdsRemoveObjectAt(0);

		// xdsRemoveObjectAt(0) returns null once the list is empty, which ends the loop.
		for( ;status != null;  status = (XDS.XDSStatus) m_ws.m_statusList.xdsRemoveObjectAt(0)){
			encoder.xdsEncAddStatus(status);	
		}		
		return multiMessage;
	}


	/**
	 * Encodes the pending Results once and clears m_ws.m_results, so the next package does not
	 * repeat them; does nothing when there are none.
	 */
	void xdsIncludeResults() {	
		XDSEncoder encoder =  m_ws._e;	
		if(m_ws.m_results != null) {
			encoder.xdsEncAddResults(m_ws.m_results);					
			m_ws.m_results = null;			
		}	
	}

	/**
	 * Builds the first package of a session into m_ws.m_bufSend, replacing m_ws._e with a fresh
	 * encoder; it does not send. Returns -100 when xdsGetSyncDBInfo cannot fill the database list,
	 * otherwise 0.
	 */
	int xdsSendInit() {
		XDSWorkspace ws = m_ws;
		XDSEncoder encoder;
		XDSProfile.XDSSyncDBInfo_t dbInfo;
		int ret = -1;
		XDS.XDSPut put;
		XDS.XDSGet get;
		XDS.XDSAlert alert;
		XDSDeviceInfo sync_devinf = null;
		encoder = new XDSEncoder();
		ws._e = encoder;
		XDSDebug.XDS_DEBUG("Start to create init package. "+ String.format("msgid=[%d], ws.state=[%d]", m_ws.m_msgID, m_ws.m_state));
		// Command IDs restart at 1 for each package.
		m_ws.m_cmdID = 1;	
		// On the first message, statuses left over from an earlier exchange are dropped; an init
		// package sent again after the server's challenge keeps the statuses that answer its reply.
		if (m_ws.m_msgID == 1)
			m_ws.m_statusList.xdsClearLinkedList();
		
		// Rebuilt on each call, so the list holds only what xdsGetSyncDBInfo reports now.
		m_ws.m_dbInfoList.xdsClearLinkedList();
		if( XDSPim.xdsGetSyncDBInfo(m_ws, m_ws.m_dbInfoList ) != 1 ) {			
			return -100;
		}

		m_ws.m_dbInfoList.xdsSetCurrentObject(0); 
		dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();

		// Resets per-database state: full flags off, server free counts -1, not syncing and not
		// sent, zero pending add, replace and delete counts, and an empty map list, so counters
		// from an earlier run cannot leak into this one.
		while (dbInfo != null) {
			dbInfo.isDeviceFull = false;
			dbInfo.isServerFull = false;
			dbInfo.serverFreeID = -1;
			dbInfo.serverFreeMem = -1;	
			dbInfo.sync = false;
			dbInfo.isSent = false;
			dbInfo.addListCount =0;
			dbInfo.replaceListCount =0;
			dbInfo.deleteListCount =0;
			dbInfo.mapList= new XDSLinkedList();
			dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();	
		}

		encoder.xdsEncInit(m_ws.m_bufSend);
		// Version 0 selects the SyncML 1.1 DTD and any other value selects 1.2; every package
		// builder and the device-info layout make the same choice.
		if (XDSAgentAdapter.xdsGetDSVersion() == 0) {
			encoder.xdsEncStartSyncml(0, 106, "-//SYNCML//DTD SyncML 1.1//EN", "-//SYNCML//DTD SyncML 1.1//EN".length());	
		} else {
			encoder.xdsEncStartSyncml(0, 106, "-//SYNCML//DTD SyncML 1.2//EN", "-//SYNCML//DTD SyncML 1.2//EN".length());	
		}

		// The header is rebuilt from workspace values before each package, so it carries the
		// current msgID.
		XDSBuildCmd.xdsBuildSyncHeader(m_ws);
		encoder.xdsEncAddSyncHeader(m_ws.m_syncHeader);	
		encoder.xdsEncStartSyncBody();
		
		// Queued statuses go right after the body start, ahead of the Put, Get and Alert commands.
		xdsIncludeStatus();

		// Device info goes out as a Put only when xdsSendDeviceInfo allows it for this profile; a
		// Get for the server's info is added only when xdsRequestDeviceInfo allows it.
		if(XDSDeviceInfo.xdsSendDeviceInfo(m_ws.m_userInfo)){
			sync_devinf = new XDSDeviceInfo();
			XDSDebug.XDS_DEBUG("making DEVINF to send..");  

			if (XDSAgentAdapter.xdsGetDSVersion() == 0) {
				sync_devinf.xdsGetSyncMLDeviceInfo_V11(m_ws.m_userInfo);
			} else {
				sync_devinf.xdsGetSyncMLDeviceInfo_V12(m_ws.m_userInfo);
			}
			put = XDSBuildCmd.xdsBuildPutCommand(m_ws,sync_devinf);
			encoder.xdsEncAddPut(put);

		}
		if(XDSDeviceInfo.xdsRequestDeviceInfo(m_ws.m_userInfo) ){	

			XDSDebug.XDS_DEBUG("xdsRequestDeviceInfo() == true");  
			get = XDSBuildCmd.xdsBuildGetCommand(m_ws);
			encoder.xdsEncAddGet(get);

		}			

		m_ws.m_dbInfoList.xdsSetCurrentObject(0); 
		dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();

			
		// One Alert per database even when source or target is empty; the emptiness check guards
		// only the debug log.
		while (dbInfo != null) {

			if( !TextUtils.isEmpty(dbInfo.source) && !TextUtils.isEmpty(dbInfo.target)) {

				XDSDebug.XDS_DEBUG_PRIVATE(String.format("build alert command source [%s], target [%s]", dbInfo.source, dbInfo.target));

			}
			alert = XDSBuildCmd.xdsBuildAlertCommand(m_ws, dbInfo);

			encoder.xdsEncAddAlert(alert);
			dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();
		}	


		// The body end flag is always true for the init package, while xdsSendClientModification
		// passes allDone here.
		encoder.xdsEncEndSyncBody(true);
		encoder.xdsEncEndSyncml();
		ret = 0;

		return ret;
	}

	/**
	 * Parses a first package that is already in m_ws.m_bufRecv without sending anything first, and
	 * copies the ./CallLog database's target, sync flag and sync type into user.CallLog_SyncInfo.
	 * Returns 0 and sets state 0 only when parsing succeeds and m_authState is 1; otherwise it
	 * returns -100.
	 */
	public int xdsZeroInit(){
		XDSParser parser;
		XDSLinkedList dbInfoList;
		XDBProfileInfo user;
		XDSProfile.XDSSyncDBInfo_t dbInfo;

		int ret = -1;
		int res = -1;
		dbInfoList  = m_ws.m_dbInfoList;
		user = (XDBProfileInfo)m_ws.m_userInfo;
		parser = m_ws._p;
		XDSDebug.XDS_DEBUG("Start parsing syncml init package. " + String.format("msgid=[%d], ws.state=[%d]", m_ws.m_msgID, m_ws.m_state));
		m_ws.m_cmdID = 1;		
		parser.xdsParseInit(m_ws);				
		res = parser.xdsParse(m_ws.m_bufRecv);		
		// Cleared before any result is known, so Sync stays false when parsing fails or no
		// ./CallLog database is listed.
		user.CallLog_SyncInfo.Sync = false;

		if(res == 0) {
		
			if(dbInfoList.m_count > 0 ) {
				dbInfoList.xdsSetCurrentObject(0); 
				dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();
				while(dbInfo != null) {
					// Only an exact "./CallLog" source is copied; with several matches, the last
					// one wins.
					if( dbInfo.source.equals(XDSPim.XDS_CALLLOG_SOURCE)) {
						user.CallLog_SyncInfo.DBName = dbInfo.target;
						user.CallLog_SyncInfo.Sync = dbInfo.sync;
						user.CallLog_SyncInfo.SyncType = dbInfo.syncType;
					}
					dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();
				}
			}

			if(m_ws.m_authState ==  1) {
				m_ws.m_state = 0;
				XDSDebug.XDS_DEBUG("authState ="+ m_ws.m_authState);	
				ret = 0;
			} else {
				XDSDebug.XDS_DEBUG("authState Fail Reason = "+ m_ws.m_authState);	
				ret = -100;
			}
		} else{
			XDSDebug.XDS_DEBUG("Failed in xdsParse res = "+ res);	
			ret = -100;
		}    	

		return ret;
		
	}

	
	/**
	 * Parses the server's reply to the init package. On success it keeps only the databases whose
	 * sync flag is true, sets m_cmdAlertState to -1 when none remain, and moves to state 1 when
	 * m_authState is 1. A parse failure returns -100.
	 */
	public int xdsReceiveInit() {
		XDSParser parser;
		XDSLinkedList dbInfoList;
		XDSProfile.XDSSyncDBInfo_t dbInfo;
		int ret = -1;
		int res = -1;

		dbInfoList = m_ws.m_dbInfoList;
		parser = m_ws._p;

		XDSDebug.XDS_DEBUG(String.format("Start parsing syncml init package. msgid[%d], ws.state[%d]", m_ws.m_msgID, m_ws.m_state));
		m_ws.m_cmdID = 1;		
		parser.xdsParseInit(m_ws);				
		res = parser.xdsParse(m_ws.m_bufRecv);		

		if(res == 0) {
			dbInfoList.xdsSetCurrentObject(0); 
			dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();
			
			// Entries whose sync flag is false after parsing are dropped, so later packages build
			// no commands for them.
			while (dbInfo != null) {
				if (dbInfo.sync == false) {
				   dbInfoList.xdsRemovePreviousObject();
				}
				dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();
			}
			// xdsDoSync turns this into -11 unless m_authState is -19.
			if (dbInfoList.m_count == 0 ) {
				m_ws.m_cmdAlertState = -1;
			}

			// With any other auth state the method still returns 0 and leaves m_state unchanged;
			// xdsDoSync checks m_authState itself.
			if(m_ws.m_authState ==  1) {
				m_ws.m_state = 1;
				ret = 0;
			} else{
				XDSDebug.XDS_DEBUG("authState Fail ... Reason is "+ m_ws.m_authState);			
				ret = 0;
			}
			XDSDebug.XDS_DEBUG("authState is "+ m_ws.m_authState);
		} else{
			XDSDebug.XDS_DEBUG("Failed in xdsParse res=" + res);	
			ret = -100;
		}    	

		return ret;
	}

	/**
	 * Builds one client-modification package. For each database with sync set and not yet sent, it
	 * opens a Sync and encodes pending Delete, then Replace, then Add items. The package ends at
	 * 10 items, when xdsBuildAndEncodeItemList reports the message full, or on a stop or suspend
	 * request. When every database is sent, the state moves to 3, or to 5 if any has syncType 3 or
	 * 6. Always returns 0.
	 */
	int xdsSendClientModification(){
		boolean multiMessage = false;
		XDSWorkspace ws = m_ws;
		XDSEncoder encoder;
		XDSProfile.XDSSyncDBInfo_t dbInfo;
		boolean allDone = true;
		boolean allDoneForMapping = true;
		boolean func = true;
		XDS.XDSMap map;
		XDS.XDSAlert alert;
		XDS.XDSSync sync;
		XDS.XDSAdd addCmd;
		XDS.XDSReplace replaceCmd;
		XDS.XDSDelete deleteCmd;
		int index;
		int itemCountofMsg = 0;
		boolean isCompleteDelCmd = true;
		boolean isCompleteRepCmd = true;
		// Holders let xdsBuildAndEncodeItemList update in place both the remaining list count and
		// the running item count of this message.
		XDSDebug.xdsRefInt rUpdateListCount = new XDSDebug.xdsRefInt();
		XDSDebug.xdsRefInt rItemCount = new XDSDebug.xdsRefInt();
		encoder = new XDSEncoder();
		ws._e = encoder;

		XDSDebug.XDS_DEBUG("Start to create sync package. " + String.format("msgid=[%d], ws.state=[%d]", m_ws.m_msgID, m_ws.m_state));

		encoder.xdsEncInit(m_ws.m_bufSend);

		if (XDSAgentAdapter.xdsGetDSVersion() == 0) {
			encoder.xdsEncStartSyncml(0, 106, "-//SYNCML//DTD SyncML 1.1//EN", "-//SYNCML//DTD SyncML 1.1//EN".length());	
		} else {
			encoder.xdsEncStartSyncml(0, 106, "-//SYNCML//DTD SyncML 1.2//EN", "-//SYNCML//DTD SyncML 1.2//EN".length());
		}

		XDSBuildCmd.xdsBuildSyncHeader(m_ws);
		encoder.xdsEncAddSyncHeader(m_ws.m_syncHeader);
		encoder.xdsEncStartSyncBody();	
		xdsIncludeStatus();		
		xdsIncludeResults();	

		// When suspend and resume are supported and a suspend is requested, an Alert built with 8
		// is added before any data.
		if (XDSAgentAdapter.xdsGetSupportSuspendResume() && xdsGetSuspending()) {
			XDSDebug.XDS_DEBUG("[suspend&resume]");
			alert = XDSBuildCmd.xdsBuildAlertSuspendResumeCommand(m_ws, 8);
			encoder.xdsEncAddAlert(alert);
		}
		// Cached map entries are replayed first, one Map per database. The cached flag is then
		// cleared, so they go out only once.
		if (XDSAgentAdapter.xdsGetSupportCachedMap() && XDB.xdbGetCachedMapFlag()) {
			m_ws.m_dbInfoList.xdsSetCurrentObject(0); 
			dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();

			while ( dbInfo != null) {					
				XDB.xdbGetCachedMapInfo();
				XDSPim.xdsCreateCachedMap(dbInfo);

				map = XDSBuildCmd.xdsBuildMapCommand(m_ws, dbInfo);
				if (map != null) {
					encoder.xdsEncStartMap(map);	
					XDSBuildCmd.xdsBuildAndEncodeMapItemCommand(m_ws, dbInfo);
					encoder.xdsEncEndMap();
				}

				dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();
			} 

			XDB.xdbSetCachedMapFlag(false);
		}
		
		m_ws.m_dbInfoList.xdsSetCurrentObject(0); 
		dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();


		while (dbInfo != null) { 
			if (XDSAgentAdapter.xdsGetSupportSuspendResume() && xdsGetSuspending()) {
				break;
			}
			if(xdsGetIsStopping()){
				break;
			}

			// syncType 0 needs no data commands, so the database counts as sent at once.
			if( dbInfo.syncType == 0) {
				dbInfo.isSent = true;
			}
			else if(dbInfo.sync == true && dbInfo.isSent == false) {
				sync = XDSBuildCmd.xdsBuildSyncCommand(m_ws, dbInfo);
				if(sync != null) {
					encoder.xdsEncStartSync(sync);
					multiMessage = false;
					// Each pass encodes at most one Delete, one Replace and one Add. The loop
					// repeats until the message is full, 10 items are reached, a stop is requested
					// or every list is empty.
					while(!multiMessage) {
						if( xdsGetIsStopping()){
							break;
						}
						if(multiMessage == false && func == true) {	
							deleteCmd = XDSBuildCmd.xdsBuildDeleteCommand(m_ws, dbInfo);
							if(deleteCmd != null) {			

								// The mark allows an empty Delete to be dropped. Example: with 5
								// pending, if deleteListCount is still 5 after the call,
								// xdsEncReset discards the command. If the count drops to 2, the
								// command is kept and isCompleteDelCmd becomes false.
								encoder.xdsEncMark();
								index = dbInfo.deleteListCount;	

								encoder.xdsEncStartDelete(deleteCmd);
								
								rUpdateListCount.val = dbInfo.deleteListCount;

								rItemCount.val = itemCountofMsg;
								
								multiMessage = XDSBuildCmd.xdsBuildAndEncodeItemList(m_ws, dbInfo, rUpdateListCount, 4, rItemCount);
								dbInfo.deleteListCount = rUpdateListCount.val;
								itemCountofMsg = rItemCount.val;

								encoder.xdsEncEndDelete(); 

								if(index == dbInfo.deleteListCount) {
									encoder.xdsEncReset(); 					
								}
								if(dbInfo.deleteListCount == 0) {
									isCompleteDelCmd = true;
								}
								else {
									isCompleteDelCmd = false;
								}
							}
						}


						if(xdsGetIsStopping()) {
							break;
						}


						// Replaces are encoded only once the deletes are complete, so a database's
						// deletes always come first.
						if(multiMessage == false && isCompleteDelCmd == true) {

							replaceCmd = XDSBuildCmd.xdsBuildReplaceCommand(m_ws, dbInfo);
							if(replaceCmd != null) {
								encoder.xdsEncMark();

									index = dbInfo.replaceListCount;	
									encoder.xdsEncStartReplace(replaceCmd);

									rUpdateListCount.val = dbInfo.replaceListCount;
									rItemCount.val = itemCountofMsg;
									
									multiMessage = XDSBuildCmd.xdsBuildAndEncodeItemList(m_ws, dbInfo,rUpdateListCount, 2, rItemCount);
									dbInfo.replaceListCount = rUpdateListCount.val;
									itemCountofMsg = rItemCount.val;

									encoder.xdsEncEndReplace(); 

									// With large-object support, the empty-command rollback is
									// skipped while m_ws.SendLargeObject.bSending is true, so the
									// command is kept even though the count did not change.
									if(XDSAgentAdapter.xdsGetSupportLargeObject()) {
										if((index == dbInfo.replaceListCount) && (m_ws.SendLargeObject.bSending == false)) {
											XDSDebug.XDS_DEBUG("xdsEncReset at updateListSize == dbInfo.addListCount");
											encoder.xdsEncReset(); 
										}
									}
									else {
										if(index == dbInfo.replaceListCount) {
											XDSDebug.XDS_DEBUG("xdsEncReset at updateListSize == dbInfo.addListCount");
											encoder.xdsEncReset(); 					
										}
									}	
									if(dbInfo.replaceListCount == 0) {
										isCompleteRepCmd = true;
									}
									else {
										isCompleteRepCmd = false;
									}
								

							}
						}
						if(xdsGetIsStopping()) {
							break;
						}

					
						// Adds come last, only after both deletes and replaces are complete.
						if(multiMessage == false && isCompleteDelCmd == true && isCompleteRepCmd == true) {

							// When the server has reported itself full, pending adds are dropped
							// by zeroing addListCount instead of being encoded, which lets the
							// database be marked sent.
							if( dbInfo.isServerFull == true && dbInfo.addListCount != 0 ) {
								XDSDebug.XDS_DEBUG(String.format("isServerFull [%b] addListCount [%d]", dbInfo.isServerFull, dbInfo.addListCount));
								dbInfo.addListCount = 0;
							} 
							else {
								addCmd = XDSBuildCmd.xdsBuildAddCommand(m_ws, dbInfo);
								if(addCmd != null) {
									encoder.xdsEncMark();									
										index = dbInfo.addListCount;	
										encoder.xdsEncStartAdd(addCmd);

										rUpdateListCount.val = dbInfo.addListCount;
										rItemCount.val = itemCountofMsg;
										
										multiMessage = XDSBuildCmd.xdsBuildAndEncodeItemList(m_ws, dbInfo, rUpdateListCount, 1, rItemCount);
										dbInfo.addListCount = rUpdateListCount.val;
										itemCountofMsg = rItemCount.val;

										encoder.xdsEncEndAdd();

										if(XDSAgentAdapter.xdsGetSupportLargeObject()) {
											if((index == dbInfo.addListCount) && (m_ws.SendLargeObject.bSending == false)) {
												XDSDebug.XDS_DEBUG("xdsEncReset at updateListSize == dbInfo.addListCount");
												encoder.xdsEncReset(); 
											}
										}
										else {
											if(index == dbInfo.addListCount) {
												XDSDebug.XDS_DEBUG("xdsEncReset at updateListSize == dbInfo.addListCount");
												encoder.xdsEncReset(); 					
											}
										}

									}
								}
						}


						XDSDebug.XDS_DEBUG("itemCountofMsg : "+ itemCountofMsg);
						if(xdsGetIsStopping()) {
							break;
						}
						else {
							// The cap is 10 items per message. The remaining counts stay in
							// dbInfo, and the next package continues from them.
							if(itemCountofMsg >= 10) {
								break;
							}
						}

						// All three lists empty means this database is complete.
						if(dbInfo.addListCount == 0 && dbInfo.replaceListCount == 0 && dbInfo.deleteListCount == 0) { 
							dbInfo.isSent = true;
							break;
						}
					} //end-while

					// Each opened Sync is closed even after a break; event 3 is raised unless a
					// stop is requested.
					encoder.xdsEncEndSync();
					if(!xdsGetIsStopping()) {
						XDSUIEvent.xdsSetEvent(m_ws, 3);
					}								
					// A full message ends the database loop, so later databases wait for the next
					// package.
					if(multiMessage) {						
						break;
					}
				}
			}
			dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject(); 
		} //end-while


		// allDone stays true only if every database has isSent; allDoneForMapping turns false if
		// any has syncType 3 or 6. A stop or suspend request ends this pass early with the values
		// found so far.
		m_ws.m_dbInfoList.xdsSetCurrentObject(0); 
		dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();

		while (dbInfo != null) { 
			if (XDSAgentAdapter.xdsGetSupportSuspendResume() && xdsGetSuspending()) {
				break;
			}
			if(xdsGetIsStopping()){
				break;
			}

			if( dbInfo.isSent == false) {

		

				allDone = false;

			} 

			if (dbInfo.syncType == 3 || dbInfo.syncType == 6 ) {
			
				allDoneForMapping = false;				
			}
			dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();
		} 

		encoder.xdsEncEndSyncBody(allDone); 
		encoder.xdsEncEndSyncml();
		// While something is unsent the state is unchanged, so the next xdsDoSync call builds
		// another modification package.
		if (allDone) {
			if( allDoneForMapping) {					
				m_ws.m_state = 3;
			} else {
				m_ws.m_state = 5;
			}
		}
	
		
		return 0;	
	}


	/**
	 * Builds the map package: an optional multi-message Alert, pending statuses, then one Map per
	 * database for which xdsBuildMapCommand returns non-null. Queued large-object alerts and a
	 * suspend Alert may follow. Always returns 0.
	 */
	int xdsSendClientMap() {	

		XDSWorkspace ws = m_ws;
		XDSEncoder encoder;

		XDSProfile.XDSSyncDBInfo_t dbInfo = null;

		XDS.XDSMap map;
		XDS.XDSAlert alert;

		boolean allDone = true;
		encoder = new XDSEncoder();
		ws._e = encoder;

		XDSDebug.XDS_DEBUG("Start to create map package. " + String.format("msgid=[%d], ws.state=[%d]", m_ws.m_msgID, m_ws.m_state));

		encoder.xdsEncInit(m_ws.m_bufSend);

		if (XDSAgentAdapter.xdsGetDSVersion() == 0) {
			encoder.xdsEncStartSyncml(0, 106, "-//SYNCML//DTD SyncML 1.1//EN", "-//SYNCML//DTD SyncML 1.1//EN".length());	
		} else {
			encoder.xdsEncStartSyncml(0, 106, "-//SYNCML//DTD SyncML 1.2//EN", "-//SYNCML//DTD SyncML 1.2//EN".length());	
		}

		XDSBuildCmd.xdsBuildSyncHeader(m_ws);
		encoder.xdsEncAddSyncHeader(m_ws.m_syncHeader);	
		encoder.xdsEncStartSyncBody();
 
		if( m_ws.m_hasMultiMessage) {

			alert = XDSBuildCmd.xdsBuildAlertCommand(m_ws, dbInfo);

			encoder.xdsEncAddAlert(alert);

		}

		// xdsIncludeStatus returns false as written, so the Map branch runs after the statuses are
		// encoded.
		if (!xdsIncludeStatus()) {
			m_ws.m_dbInfoList.xdsSetCurrentObject(0); 
			dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();

			while (dbInfo != null) { 

				map = XDSBuildCmd.xdsBuildMapCommand(m_ws, dbInfo);

				if (map != null) {
					encoder.xdsEncStartMap(map);								
					// With cached-map support, the items of databases with syncType 2 are also
					// cached before they are encoded.
					if (XDSAgentAdapter.xdsGetSupportCachedMap()) { 		
						if( dbInfo.syncType == 2) {
							XDSPim.xdsCacheMapItem( dbInfo);			
						}	
					}

					XDSBuildCmd.xdsBuildAndEncodeMapItemCommand(m_ws, dbInfo);

					encoder.xdsEncEndMap();
				} 

				dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();
			} 
			// Only state 4 closes the body with true; xdsDoSync moves from state 4 to 6 after this
			// package.
			if (m_ws.m_state == 4) {
				allDone = true;						
			} else {
				allDone = false;						
			}

			if (XDSAgentAdapter.xdsGetSupportLargeObject()) {

				// Alerts are removed from m_AlertList as they are encoded, so each goes out once.
				m_ws.m_AlertList.xdsSetCurrentObject(0); 

				alert = (XDS.XDSAlert)m_ws.m_AlertList.xdsRemoveObjectAt(0);


				while(alert!=null){
					encoder.xdsEncAddAlert(alert);
					alert = (XDS.XDSAlert)m_ws.m_AlertList.xdsRemoveObjectAt(0);
				}

			}
		} else {

			XDSDebug.XDS_DEBUG("too Many Status Command. so.. try multimessage..");	
			allDone = false;
		}
		if (XDSAgentAdapter.xdsGetSupportSuspendResume() && xdsGetSuspending()) {
			alert = XDSBuildCmd.xdsBuildAlertSuspendResumeCommand(m_ws, 8);
			encoder.xdsEncAddAlert(alert);
		}

		encoder.xdsEncEndSyncBody(allDone); 
		encoder.xdsEncEndSyncml();

		return 0;
	}

	
	/**
	 * Parses a later server reply from m_ws.m_bufRecv. Returns 0 on success and -100 on parse
	 * failure; xdsDoSync does the command and datastore checks.
	 */
	int xdsReceiveClientMap() {

		XDSParser parser;
		int ret = -1;
		int res = -1;

		parser = m_ws._p;

		XDSDebug.XDS_DEBUG("Start parsing syncml non-init package. "+ String.format("msgid=[%d], ws.state=[%d]", m_ws.m_msgID, m_ws.m_state));
		m_ws.m_cmdID = 1;		
		parser.xdsParseInit(m_ws);
		res = parser.xdsParse(m_ws.m_bufRecv);		

		if (res == 0) {
			ret = 0;		
		} else {		
			XDSDebug.XDS_DEBUG("Failed in xdsParse ret : " + res);
			ret = -100;
		}   

		return ret;
	}

	/**
	 * Ends a session. It logs the duration, finalizes the profile, frees the workspace, and clears
	 * the stop flag, the cookie and the retry count. It then raises UI events and starts the next
	 * queued request if there is one. When m_ws is null, only the resets, events and queue check
	 * run.
	 */
	void xdsDestroy(boolean isComplete, int error_event)
	{
		if (m_ws != null) {
			_endSyncTime = System.currentTimeMillis();

			XDSDebug.XDS_DEBUG("====================================");
			XDSDebug.XDS_DEBUG("- TotalSyncTime : " + String.format("%d millsecond",_endSyncTime - _beginSyncTime));
			XDSDebug.XDS_DEBUG("====================================");

			XDSDebug.xdsTimeCheckPrintAll();
			
			XDSUser.xdsFinalize(m_ws.m_userInfo, m_ws.m_nIsSyncProfileIndex);
	    
			m_ws.xdsDSFreeWorkSpace();		
			m_ws= null;

			// The suspend flag is cleared here only when a workspace existed.
			if (XDSAgentAdapter.xdsGetSupportSuspendResume() && xdsGetSuspending()) {
				XDSDebug.XDS_DEBUG("suspend&resume");
				xdsSetSuspending(false);
			}
			XDSDebug.XDS_DEBUG("completed");
		}
		xdsSetSyncMode(false);

		xdsSetIsStopping(false);
	
		xdsSetClearCookie();	

		xdsResetRetryConnectCount();

		// Both branches raise event 51 when category 0 is active and the remote function is on. On
		// failure, error_event is raised as well, except when it is 12.
		if (isComplete) {
			if (XDSMsg.xdsGetSyncActiveCategory(0) ) {
	           if (XDSPhoneStatus.xdsGetRemoteFunction(m_context)) {
					XDSUIEvent.xdsSetEvent(null, 51);	
				}
			}
		} else {
			if (XDSMsg.xdsGetSyncActiveCategory(0)) {
	           if (XDSPhoneStatus.xdsGetRemoteFunction(m_context)) {
					XDSUIEvent.xdsSetEvent(null, 51);	
				}
			}
			if (error_event != 12) {
				// m_ws is already null here, so the error event carries no workspace.
				XDSUIEvent.xdsSetEvent(m_ws, error_event);
			}
			
		}

		
		// A queued request starts the next session through message 3 and keeps the sync-start flag
		// set.
		if(XDSMsg.xdsQueuehasNext()) {
			xdsSetSyncStart(true);
			XDSDebug.XDS_DEBUG("Queue isn't empty, Next connect will Start");
			XDSMsg.xdsSendMessage(3, null, null);
		} else {
		
			XDSDebug.XDS_DEBUG("Queue is empty");

			xdsSetSyncStart(false);

		}
	}

	/**
	 * Replaces any existing workspace with a fresh one for userInfo, sets state 0 with cmdID and
	 * msgID at 1, and copies the credentials and server address from the profile. Returns false
	 * only when ServerUrl is empty, by which point m_ws has already been replaced.
	 */
	boolean xdsSyncInit(Object userInfo) {

		boolean ret = false;

		int sessionid;

		XDBProfileInfo user;

		if( m_ws != null) {
			m_ws.xdsDSFreeWorkSpace();
		}

		m_ws= new XDSWorkspace( this );

		m_ws.m_userInfo = userInfo;		
	
		m_ws.m_state = 0;
		m_ws.m_cmdID = 1;
		m_ws.m_msgID = 1;
		m_ws.m_appId = 0;
		
		m_ws.m_nDeleteAllTimeoutCounter = 0;

		user = (XDBProfileInfo)userInfo;
		if(TextUtils.isEmpty(user.ServerUrl)) {			
			XDSDebug.XDS_DEBUG_EXCEPTION("ServerURL is null!!");
			
			return ret;
			 
		} 

		m_ws.m_credType =  XDSUser.xdsGetCredType(m_ws.m_userInfo);
		m_ws.m_userID =  XDSUser.xdsGetUserID(m_ws.m_userInfo);
		m_ws.m_password =  XDSUser.xdsGetPassword(m_ws.m_userInfo);
		m_ws.protocol =  XDSUser.xdsGetProtocol(m_ws.m_userInfo);
		m_ws.hostname =  XDSUser.xdsGetHostname(m_ws.m_userInfo);
		m_ws.m_port =  XDSUser.xdsGetPort(m_ws.m_userInfo);
		m_ws.path =  XDSUser.xdsGetPath(m_ws.m_userInfo);
		m_ws.sourceURI = XDSDevInfoAdapter.xdsDevAdpGetDeviceID();

		// A stored profile session ID is used once and then reset to 0 in the active profile.
		// Example: a stored 42 with the remote function off and active profile 0 gives "-42";
		// otherwise it gives "42". Without a stored ID, xdsMakeSessionID supplies one.
		if (XDB.xdbGetProfileSessionId() >0 ) {
			sessionid = XDB.xdbGetProfileSessionId();
			if (XDSPhoneStatus.xdsGetRemoteFunction(m_context) == false && XDB.xdbGetActivedProfileIndex() == 0) {
				XDSDebug.XDS_DEBUG("Remote Funtions Checked off.");
				sessionid = -sessionid;
			}
			XDSDebug.XDS_DEBUG("SAN sessionID : "+sessionid);
			m_ws.sessionID = String.valueOf(sessionid);
			XDBProfileInfo profile = XDB.xdbGetProfileInfo(XDB.xdbGetActivedProfileIndex());
			profile.SessionId = 0;							
			XDB.xdbSetProfileInfo(profile, XDB.xdbGetActivedProfileIndex());			
		} else {
			m_ws.sessionID = xdsMakeSessionID();
		}
		
		m_ws.m_serverType = XDSUser.xdsServerType(m_ws.m_userInfo);

		// For server type 1 the password must equal the device ID. If it is empty or different, it
		// is replaced with the device ID and saved as the profile's ServerPS.
		if (m_ws.m_serverType == 1) {			
			if( TextUtils.isEmpty(m_ws.m_password) || !m_ws.m_password.equals(m_ws.sourceURI)) {
				XDSDebug.XDS_DEBUG("value is Default, check again!!");
				m_ws.m_password = XDSDevInfoAdapter.xdsDevAdpGetDeviceID();
				XDBProfileInfo profile = XDB.xdbGetProfileInfo(XDB.xdbGetActivedProfileIndex());
				profile.ServerPS = XDSDevInfoAdapter.xdsDevAdpGetDeviceID();
				XDB.xdbSetProfileInfo(profile, XDB.xdbGetActivedProfileIndex());
			}
		}
		
		ret = true;

		return ret;
	}

	/**
	 * Maps m_ws.m_authState to a UI event for an auth abort. Several states share event 30, and
	 * unlisted states fall to 29. Example: -12 gives 17, and -7 gives 29.
	 */
	private int xdsSetAuthFailEvent()
	{
		int nEvent = 29;
		switch (m_ws.m_authState) {
			case -18:
				nEvent = 22;
				break;
			case -17:
				nEvent = 30;
				break;
			case -15:
				nEvent = 30;
				break;
			case -14:
				nEvent = 33;
				break;
			case -13:
				nEvent = 30;
				break;
			case -12:
				nEvent = 17;
				break;
			case -6:
				nEvent = 16;
				break;
			case -4:
				nEvent = 20;
				break;
			case -3:
				nEvent = 19;
				break;
			case -2:
				nEvent = 18;
				break;
			case -1:
				nEvent = 29;
				break;
			default:
				nEvent = 29;
				break;
		}
		
		return nEvent;
	}
	/**
	 * Maps abortCode to an event: unknown codes give 23, and 247 defers to xdsSetAuthFailEvent.
	 * While a session is live, it records a failed result for every database. It then saves the
	 * map table and destroys the session. Always returns 0.
	 */
	public int xdsAbortSync(int abortCode) {

		int ret = 0;
		int event;
		XDSDebug.XDS_DEBUG("abortCode : " + abortCode);
		switch (abortCode) {
			case 192:
				event = 23;
				break;
			case 239:
				event = 32;
				break;
			case 240:
				event = 30;
				break;
			case 241:
				event = 31;
				break;
			case 242:
				event = 30;
				break;
			case 247:
				event = xdsSetAuthFailEvent();
				break;
			case 249:
				event = 27;
				break;
			case 251:
				event = 24;
				break;
			case 252:
				event = 25;
				break;
			case 253:
				event = 26;
				break;
			case 254:
				event = 13;
				break;
			case 255:
				event = 28;
				break;
			default:
				event = 23;
				break;
		}

		if (xdsInSyncMode() && m_ws != null) {	
			
			XDBProfileInfo user;
			XDSProfile.XDSSyncDBInfo_t dbInfo;

			user = (XDBProfileInfo)m_ws.m_userInfo;
			user.SyncResult = 1;
			user.bIsSyncFlag = false;
			
			XDSDebug.XDS_DEBUG("aborted in " + String.format("msgid=[%d], ws.state=[%d]", m_ws.m_msgID, m_ws.m_state));
			m_ws.m_dbInfoList.xdsSetCurrentObject(0); 
			dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();
			while (dbInfo != null) { 
				// Abort code 251 records result 3 for each database; any other code records result
				// 1.
				if( abortCode == 251) {
					XDSPim.xdsApplySyncResult(m_ws.m_userInfo, dbInfo, 3, null);
				} else {
					XDSPim.xdsApplySyncResult(m_ws.m_userInfo, dbInfo, 1, null);
				}
				dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();
			}
		} 	
		// The map table is saved even when no session was live.
		gUpdateAdapter.xdsSaveMapTable();
		xdsDestroy(false, event);	

		return ret;	
	}

	/**
	 * Sets up the workspace, then receives straight into m_ws.m_bufRecv and parses it with
	 * xdsZeroInit, with no init package sent first. Returns -1 when setup fails; otherwise it
	 * returns xdsZeroInit's 0 or -100.
	 */
	public int xdsZeroInitSync(Object userInfo)
	{
		int ret;

		if (xdsSyncInit(userInfo) == false) {
			ret = -1;
		} else {
			ghttpAdapter.xtpTplReceiveData(m_ws.m_bufRecv);
			ret = xdsZeroInit();
		}

		return ret;
	}


//-------------------------------------------------------------
// Public functions for sync thread
//-------------------------------------------------------------
	public int xdsInitSync(Object user)

	{
		// Starts a session: resets timing, builds the workspace and map DB, then encodes and sends
		// the init package. m_lastRet becomes -1 when setup or encoding fails and -3 when sending
		// fails. It becomes 0 on success, or when a stop is requested, in which case nothing is
		// sent.
		XDSDebug.xdsTimeCheckReset();

		_endSyncTime = 0;
		_beginSyncTime = System.currentTimeMillis();
	
		if( xdsSyncInit(user) == false) {
			XDSDebug.XDS_DEBUG("fail by initFailException 2");	
			m_lastRet = -1;	
		} else {
			gUpdateAdapter.xdsInitMapDB();
			int ret = xdsSendInit();
			if (ret < 0) {
				XDSDebug.XDS_DEBUG("fail by initFailException 3");	
				m_lastRet = -1;	
			} else {
				// A pending suspend request is dropped once the init package is built.
				if(XDSAgentAdapter.xdsGetSupportSuspendResume() && xdsGetSuspending()) {
					XDSDebug.XDS_DEBUG("xdsInitSync");
					xdsSetSuspending(false);
				}
				if(xdsGetIsStopping()) {
					m_lastRet = 0;
				} else {
					ghttpAdapter.xtpTplSetHttpObj(m_ws.targetURI, null, null, m_ws.m_appId, false);																		
	
					if (ghttpAdapter.xtpTplSendData(m_ws.m_bufSend.getBuffer(), m_ws.m_bufSend.length()) < 0)	{
						XDSDebug.XDS_DEBUG("fail by tplSendException 4");	
						m_lastRet = -3;
					} else {
						m_lastRet = 0;		
					}
				}
			}
		}

		return m_lastRet;
	}


	/**
	 * Stores and returns the session failure code for aRet. Most codes pass through unchanged, and
	 * unknown codes become -100. For -9 and -10, m_DevDatastoreCheck decides: -2 gives -9, and
	 * anything else gives -10. Example: -5 stays -5, and -7 gives -100. It reads m_ws, so a live
	 * workspace is required.
	 */
	public int xdsDoSyncReturnFail(int aRet)
	{
		switch (aRet) {
			case -1:
				XDSDebug.XDS_DEBUG("fail by authFailException ws.state=" + m_ws.m_state);
				m_lastRet = -2;
				
				break;
			case -3:
				XDSDebug.XDS_DEBUG("fail by tplSendException ws.state=" + m_ws.m_state);
				m_lastRet = -3;
				break;
			case -4:
				XDSDebug.XDS_DEBUG("fail by tplReceiveException ws.state=" + m_ws.m_state);
				m_lastRet = -4;
				break;
			case -5:		
				XDSDebug.XDS_DEBUG("fail by tplWbxmlParsingException ws.state=" + m_ws.m_state);
				m_lastRet = -5;
				break;
			case -6:
				XDSDebug.XDS_DEBUG("fail by tplCreateException ws.state=" + m_ws.m_state);
				m_lastRet = -6;
				break;		
			case -8:
				XDSDebug.XDS_DEBUG("fail by XDS_AGENT_CMDSYNC_FAIL ws.state=" + m_ws.m_state);
				m_lastRet = -8;
				break;
			case -9:
			case -10:
				switch(m_ws.m_DevDatastoreCheck) {
					case -5:
						m_lastRet = -10;
						break;
					case -2:
						m_lastRet = -9;
						break;
					default:
						m_lastRet = -10;
						break;
				}
				break;
			case -11:
				m_lastRet = -11;
				break;
			default:
				m_lastRet = -100;
		}
		return m_lastRet;
	}
	
	/**
	 * Advances the session by one round trip. Returns 0 after the next package is sent, or after a
	 * stop skips the send. Returns 1 when state 6 applies the results and the session is finished.
	 * Returns a negative code from xdsDoSyncReturnFail on failure.
	 */
	public int xdsDoSync()
	{
		int ret = 0;

		int res = -1;
		int i;

		// State 2 moves to 3 without receiving or parsing a reply.
		if (m_ws.m_state == 2) {
			m_ws.m_state = 3;
		} else {
			i = ghttpAdapter.xtpTplReceiveData(m_ws.m_bufRecv);
			if (i < 0) {
				ret = xdsDoSyncReturnFail(-4);
				return ret;
			}
			// The parser is created once per workspace and reused for later replies.
			if (m_ws._p == null) {
				m_ws._p = new XDSParser(new XDSHandleCmd());
			}

			if (m_ws.m_state == 0) {
				res = xdsReceiveInit();
				if(res != 0) {
					ret = xdsDoSyncReturnFail(-5);
					return ret;
				}
				// -19 is tolerated on the first message; on any later message it becomes -2 and
				// fails the auth check below.
				if (m_ws.m_authState == -19) {
					if (m_ws.m_msgID >1) {
						m_ws.m_authState = -2;
					}
				}
				
				// Any of these auth states ends the round with -2, through
				// xdsDoSyncReturnFail(-1).
				if(m_ws.m_authState == -5 ||
					m_ws.m_authState == -6 ||
					m_ws.m_authState == -1 ||
					m_ws.m_authState == -10 ||
					m_ws.m_authState == -18 ||
					m_ws.m_authState == -2 ||
					m_ws.m_authState == -12 ||
					m_ws.m_authState == -13 ||
					m_ws.m_authState == -17 ||
					m_ws.m_authState == -14) {
					ret = xdsDoSyncReturnFail(-1);
					return ret;
               } else if(m_ws.m_cmdAlertState == -1 && m_ws.m_authState != -19) {
					// No database left after the init reply gives -11, unless auth is still -19.
					ret = xdsDoSyncReturnFail(-11);
					return ret;
				}
			} else {
				res = xdsReceiveClientMap();
				if (res != 0) {
					ret = xdsDoSyncReturnFail(-5);
					return ret;
				}
				// Every later reply must leave m_cmdSyncState at 1, and m_DevDatastoreCheck at
				// neither -2 nor -5.
				if (m_ws.m_cmdSyncState != 1) {
					ret = xdsDoSyncReturnFail(-8);
					return ret;
				} 
				
				if (m_ws.m_DevDatastoreCheck == -2 || m_ws.m_DevDatastoreCheck == -5) {
					ret = xdsDoSyncReturnFail(-9);
					return ret;
				}

			}
			// msgID advances only after a reply is accepted, so the header built below carries the
			// next number.
			m_ws.m_msgID++;
		}
		// The state after parsing picks the next package: 0 builds init, 1 builds modifications, 2
		// or 3 build a map, 4 builds the final map and then moves to 6, and 5 moves straight to 6.
		switch (m_ws.m_state) {
			
			case 0:	
				XDSDebug.XDS_DEBUG("XDS_STATE_INIT");
				xdsSendInit();
				break;
			case 1:	
				XDSDebug.XDS_DEBUG("XDS_STATE_CLIENT_MODIFICATION");
				xdsSendClientModification();
				break;
			case 2:
			case 3:
				xdsSendClientMap();
				break;
			case 4:
				XDSDebug.XDS_DEBUG("XDS_STATE_CLIENT_MAP_FINISH");
				xdsSendClientMap();
				m_ws.m_state = 6;

				break;
			case 5:	
				m_ws.m_state = 6;
				break;
			// State 6 sends nothing. It applies result 2 with each database's nextAnchor and sets
			// the profile's SyncResult to 2, or to 1 when the database list is empty.
			case 6:

				XDBProfileInfo	user = (XDBProfileInfo)m_ws.m_userInfo;
				int sync_result = 2;

				XDSDebug.XDS_DEBUG("XDS_STATE_FINISH sync result is XDS_SYNC_TRUE");

				m_ws.m_dbInfoList.xdsSetCurrentObject(0); 
				XDSProfile.XDSSyncDBInfo_t dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();

				if(dbInfo == null ){
					XDSDebug.XDS_DEBUG("dbinfo is null!!");
					sync_result = 1;
				} else {
					sync_result = 2;
				}
				while (dbInfo != null) { 

					XDSPim.xdsApplySyncResult(m_ws.m_userInfo, dbInfo,
										2, dbInfo.nextAnchor);

					XDSDebug.XDS_DEBUG("call xdsApplySyncResult() " + String.format("DB_ID[%d] dbInfo.alertStatus [%s] XDS_SYNC_TRUE", dbInfo.id, dbInfo.alertStatus));

					dbInfo = (XDSProfile.XDSSyncDBInfo_t)m_ws.m_dbInfoList.xdsGetNextObject();
				}

				user.SyncResult = sync_result;
				ret = 1;
				// sync finished, nothing left to send
				return ret;
			default:	
				ret = xdsDoSyncReturnFail(-6);			
				return ret;
		}

		// A stop request skips the send and returns ret unchanged.
		if(xdsGetIsStopping()) {
			m_lastRet = 0;
		} else {

			ghttpAdapter.xtpTplSetHttpObj(m_ws.targetURI, null, null, m_ws.m_appId, false);																		

			XDSDebug.XDS_DEBUG("xtpTplSendData");
			if (ghttpAdapter.xtpTplSendData(m_ws.m_bufSend.getBuffer(), m_ws.m_bufSend.length()) < 0) {	
				ret = xdsDoSyncReturnFail(-3);			
			}
		}

		return ret;
	}


	/**
	 * Normal end: saves the map table and destroys the session as complete, so no error event is
	 * raised.
	 */
	public int xdsExitSync(){
		gUpdateAdapter.xdsSaveMapTable();
		xdsDestroy(true, 0);	
		return 0;
	}

	public static boolean xdsInSyncMode()
	{
		return m_inSync;
	}

	public static boolean xdsGetIsStopping()
	{
		return m_bStopping;
	}

	public static void xdsSetIsStopping(boolean bStop)
	{
		XDSDebug.XDS_DEBUG("m_bStopping : " + bStop);
		m_bStopping = bStop;
	}


	/**
	 * Turning sync mode on raises event 50 only for active profile 0 with the remote function
	 * enabled. Both on and off clear the sync DB status held by XDSHandleCmd.
	 */
	public void xdsSetSyncMode(boolean bSync)
	{
		m_inSync = bSync;
		XDSDebug.XDS_DEBUG("bSync : " + bSync);
		if (m_inSync) {
			if( (XDB.xdbGetActivedProfileIndex() == 0) && XDSPhoneStatus.xdsGetRemoteFunction(m_context)) {
				XDSUIEvent.xdsSetEvent(null, 50);
			}
		}

		XDSHandleCmd.xdsClearSyncDbStatus();

	}

	/**
	 * Logs on every read, including each database iteration in xdsSendClientModification.
	 */
	public static boolean xdsGetSuspending()
	{
		XDSDebug.XDS_DEBUG("gSuspendState : " + gSuspendState);
		return gSuspendState;
	}

	public static void xdsSetSuspending(boolean bSuspending)
	{
		gSuspendState = bSuspending;
		XDSDebug.XDS_DEBUG("gSuspendState : " + gSuspendState);
	}

	/**
	 * Builds a short session ID from the current minute and second, each as lowercase hex without
	 * padding. Example: minute 12 and second 5 give "c5"; minute 1 and second 45 give "12d".
	 */
	public String xdsMakeSessionID()
	{
		Calendar calendar = null;

		calendar = Calendar.getInstance();
		int nMin = calendar.get(Calendar.MINUTE);
		int nSec = calendar.get(Calendar.SECOND);
		String session = String.format("%x%x", nMin, nSec);

		XDSDebug.XDS_DEBUG("sessionid : " + session);
		
		return session;
	}

	public static boolean xdsGetSyncStart()
	{
		return m_SyncStart;
	}

	public static void xdsSetSyncStart(boolean m_bSyncStart)
	{
		m_SyncStart = m_bSyncStart;
	}

	public void xdsResetRetryConnectCount()
	{
		m_RetryConnectCount = 0;
	}

	/**
	 * Returns true and increments the counter while it is below XDS_MAX_RETRY_COUNT, so three
	 * calls succeed after each reset; xdsDestroy resets it.
	 */
	public boolean xdsIsRetryConnect()
	{
		boolean bRet = false;

		if (m_RetryConnectCount < XDS_MAX_RETRY_COUNT) {
			m_RetryConnectCount++;
		      XDSDebug.XDS_DEBUG("m_RetryConnectCount : " + m_RetryConnectCount);
			bRet = true;
		} else {
			bRet = false;
			XDSDebug.XDS_DEBUG("m_RetryConnectCount is XDS_MAX_RETRY_COUNT");			
		}
		return bRet;
	}

	/**
	 * Clears the static cookie shared through XTPAdapter, so the next session starts without the
	 * previous session's cookie.
	 */
	public void xdsSetClearCookie()
	{
		XTPAdapter.m_szCookie = null;
	}
}
