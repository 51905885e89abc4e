/*
 * Handles the commands of one incoming sync message, one method per command type, and records the
 * outcome in the workspace that every handler receives as an Object and casts to XDSWorkspace. The
 * header handler sets the server's size limits and the no-response flag, which later handlers
 * check before queuing their statuses on ws.m_statusList. StartSync picks ws.m_dbInfo, which Add,
 * Replace and Delete need, and EndSync clears it again. Item handlers store data through the
 * update adapter, group consecutive items with the same result code under one status, and assemble
 * chunked items across calls in ws.ReceiveLargeObject. Status handling finds the pending action
 * for each reply, notifies the adapter per item and removes the action once no items are left.
 * EndSyncml then moves the session to state 4 or 6.
 */
package com.fenneren.ds.agent;

import android.text.TextUtils;

import com.fenneren.ds.adapter.XDSAgentAdapter;
import com.fenneren.ds.core.XDS;
import com.fenneren.ds.core.XDSBase64;
import com.fenneren.ds.core.XDSLinkedList;
import com.fenneren.ds.core.XDSList;
import com.fenneren.ds.core.XDSWorkspace;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBProfileInfo;
import com.fenneren.ds.db.XDSProfile;

import java.nio.charset.StandardCharsets;

public class XDSHandleCmd
{
	/**
	 * Six int slots, held statically so every instance shares them; xdsClearSyncDbStatus swaps in
	 * a fresh zeroed array instead of clearing the old one.
	 */
	private static int[] gSyncDbStatus = new int[6];

	
	/**
	 * Results of xdsdsHCmdHandleItemData. NORMAL means the whole item is in ReceiveLargeObject and
	 * can be stored. LARGEOBJECT means one chunk was buffered and more are expected. The negative
	 * values are failures, and the Add and Replace handlers map them to their own status codes or
	 * alerts.
	 */
	private final int XDS_LO_NORMAL                = 0;
	private final int XDS_LO_LARGEOBJECT           = 1;
	private final int XDS_LO_SIZEMISMATCH          = -1;
	private final int XDS_LO_UNKNOWNSIZE           = -2;
	private final int XDS_LO_LASTCHUNKNORECV       = -3;
	private final int XDS_LO_ERROR                 = -4;
	
	
	/**
	 * Takes the session values from the server's header: it saves the message id, moves targetURI
	 * to the response URI when one is given, and sets the object and message size limits. It then
	 * builds the header's status with cmdref "0" and code "200". That status is queued only when
	 * the header does not ask for no response.
	 */
	public void xdsHdlCmdSyncHdr(Object xdsWS, XDS.XDSSyncHeader synchdr)
	{
		XDS.XDSStatus xdsStat = null;		
		XDSWorkspace ws = (XDSWorkspace)xdsWS;

		// The message id is kept as decimal text, so msgid 3 becomes "3".
		ws.msgRef = String.valueOf(synchdr.msgid);

		if(TextUtils.isEmpty(synchdr.respuri) == false)
			ws.targetURI = synchdr.respuri;

		if(synchdr.meta != null) 
		{
			if(synchdr.meta.maxobjsize > 0)
			{
				// A positive value is accepted up to 5120*1024 = 5,242,880 bytes; for example
				// 8,388,608 is replaced by 1,048,576.
				ws.m_serverMaxObjSize = synchdr.meta.maxobjsize;

				if((ws.m_serverMaxObjSize <= 0) || (ws.m_serverMaxObjSize > 5120 *1024))  //if not between 0 and 5 MB, then set to 1 MB
				{
					ws.m_serverMaxObjSize = 1024 * 1024; 
				}
			} 
			else
			{
				// A zero or negative maxobjsize falls back to 1,048,576 bytes.
				ws.m_serverMaxObjSize = 1024 * 1024; 
			}

			// Unlike the object size, a positive message size is taken with no upper bound; zero
			// or less becomes 5 * 1024 = 5120 bytes.
			if(synchdr.meta.maxmsgsize > 0)
			{
				ws.m_serverMaxMsgSize = synchdr.meta.maxmsgsize;
			} 
			else
			{
				ws.m_serverMaxMsgSize = 5 * 1024 ; // 5KB
			}
		} 
		else 
		{
			// With no meta block at all, both limits get the same defaults as above.
			ws.m_serverMaxMsgSize = 5 * 1024; // 5KB
			ws.m_serverMaxObjSize = 1024 * 1024; 
		}

		// The status is built before the large-object branch because that branch attaches
		// reference lists to it.
		xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, "0", "SyncHdr", "200");

		// With large-object support the header status carries the response URI, or the current
		// targetURI, as its source reference and this client's sourceURI as its target reference.
		if(XDSAgentAdapter.xdsGetSupportLargeObject())
		{
			XDSList respList;
			
			if(TextUtils.isEmpty(synchdr.respuri) == false)
				respList = new XDSList(synchdr.respuri);
			else 
				respList = new XDSList(ws.targetURI);

			xdsStat.sourceref = respList;
			xdsStat.targetref = new XDSList(ws.sourceURI);
		}

		if(xdsStat != null) 
		{
			// is_noresp set on the header turns m_bHeaderNoResp on. Get, Alert, Add, Replace,
			// Delete and StartSync all test that flag, so no statuses are queued for the rest of
			// this message.
			if(synchdr.is_noresp == 0) 
			{
				ws.m_bHeaderNoResp = false;
				ws.m_statusList.xdsAddObjectAtLast(xdsStat);
			}
			else
			{
				ws.m_bHeaderNoResp = true;
			}
		}
	}

	
	/**
	 * Maps the server's answer to the header into ws.m_authState. "200" and "212" both give 1, and
	 * each listed failure code gives its own negative value; "511" and "500" both give -13. Any
	 * unlisted code, or null, keeps -1. For example, "407" yields -3.
	 */
	private int xdsHdlCmdStatusSetAuthState(String szAuthCode)
	{
		int nAuthState = -1;

		if("212".equals(szAuthCode)) 
		{
			XDSDebug.XDS_DEBUG("Authentication Accepted ( 212 )");
			nAuthState = 1;
		}
		else if("200".equals(szAuthCode)) 
		{
			nAuthState = 1;
		} 
		else if ("401".equals(szAuthCode)) 
		{
			nAuthState = -2;
		} 
		else if ("407".equals(szAuthCode)) 
		{
			nAuthState = -3;
		} 
		else if ("402".equals(szAuthCode)) 
		{
			nAuthState = -4;
		} 
		else if ("417".equals(szAuthCode)) 
		{
			nAuthState = -5;
		} 
		else if ("101".equals(szAuthCode)) 
		{
			nAuthState = -6;
		} 
		else if ("403".equals(szAuthCode)) 
		{						
			nAuthState = -12;
		} 
		else if ("511".equals(szAuthCode)) 
		{						
			nAuthState = -13;
		} 
		else if ("513".equals(szAuthCode)) 
		{						
			nAuthState = -17;
		} 
		else if ("500".equals(szAuthCode)) 
		{						
			nAuthState = -13;
		} 
		else if ("510".equals(szAuthCode)) 
		{						
			nAuthState = -14;				
		} 
		else if ("506".equals(szAuthCode)) 
		{						
			nAuthState = -15;
		} 
		else if ("404".equals(szAuthCode)) 
		{						
			nAuthState = -10;
		} 
		else if ("406".equals(szAuthCode)) 
		{						
			nAuthState = -18;
		}

		XDSDebug.XDS_DEBUG("authState : " + nAuthState);
		
		return nAuthState;
	}

	

	/**
	 * Applies one status reply from the server. The reply is matched to a pending action by
	 * message ref, command ref and command name; both refs go through Integer.parseInt, which
	 * throws NumberFormatException on non-numeric text. The action is removed at the end unless it
	 * was set to null to keep it.
	 */
	public void xdsHdlCmdStatus(Object xdsWS, XDS.XDSStatus status)
	{
		String cmd, data;
		XDSWorkspace ws = (XDSWorkspace)xdsWS;

		cmd = status.cmd;
		data = status.data;

		XDS.XDSAction_t action = ws.xdsFindAction
				(	Integer.parseInt(status.msgref)
					,Integer.parseInt(status.cmdref)
					,status.cmd
				);

		XDSDebug.XDS_DEBUG("handle Status cmd : " + status.cmd);

		// With no matching action the reply is only logged, and none of the per-command branches
		// below run.
		if(action == null) 
		{
			XDSDebug.XDS_DEBUG("WARNING !! Can not find action(null).. it may cause a serious error");
			XDSDebug.XDS_DEBUG(String.format("msgref[%s] cmdref[%s] cmd[%s]", status.msgref, status.cmdref, status.cmd));
		} 
		else 
		{
			if(cmd.equals("SyncHdr")) 
			{									
				XDSDebug.XDS_DEBUG("Authentication Response : "+ data);

				// The status data holds the result code, which xdsHdlCmdStatusSetAuthState turns
				// into the auth state.
				ws.m_authState = xdsHdlCmdStatusSetAuthState(data);

				if(status.chal != null) 
				{
					// When the server also sends a challenge, a plain 401 state of -2 becomes -19.
					if(ws.m_authState == -2) 
					{
						ws.m_authState = -19;																
					} 
					
					// Only the md5 and basic challenge types change the credential type; any other
					// type leaves both the user info and ws.m_credType as they were.
					if(status.chal.type.equals("syncml:auth-md5"))
					{
						// MD5 credentials
						XDSUser.xdsSetCredType(ws.m_userInfo, 1); 
						// One char per nonce byte, so a binary nonce keeps its bytes.
						String dValue = new String(XDSBase64.decode(status.chal.nextnonce.getBytes()), StandardCharsets.ISO_8859_1);
						// The challenge's nonce arrives Base64-encoded; only the decoded form is
						// stored in the user info, together with credential type 1.
						XDSUser.xdsSetNextNonce(ws.m_userInfo, dValue);  
						ws.m_credType = 1;
					} 
					else if(status.chal.type.equals("syncml:auth-basic"))
					{
						// basic credentials
						XDSUser.xdsSetCredType(ws.m_userInfo, 0); 
						ws.m_credType = 0;
					}
				}
			}
			else if(cmd.equals("Sync")) 
			{
				// The log text reads the same for every code. "500", "512" and "406" set
				// m_cmdSyncState to -1 and "508" sets it to 1; any other code leaves the state
				// unchanged.
				XDSDebug.XDS_DEBUG("Status != 200");
				if("500".equals(data)) 
				{
					ws.m_cmdSyncState = -1;
				} 
				else if ("508".equals(data)) 
				{					
					ws.m_cmdSyncState = 1;
				} 
				else if ("512".equals(data)) 
				{			
					ws.m_cmdSyncState = -1;
				} 
				else if ("406".equals(data)) 
				{				
					ws.m_cmdSyncState = -1;
				}
			}
			else if(cmd.equals("Add") || cmd.equals("Replace") || cmd.equals("Delete")) 
			{						
				// Replies to Add, Replace or Delete first count failures for the database, then
				// notify the adapter for each item the reply covers.
				int dbid = action.dbInfo.id;
				int notifyStatus = 0;
				int results = 0;
				String statusfirst;
				XDSLinkedList sourceList = action.sourceList;

				XDBProfileInfo profileInfo = (XDBProfileInfo) ws.m_userInfo;
				// Only the first digit of the code is kept, so "420" becomes "4XX" and "513"
				// becomes "5XX". An empty data string makes substring throw.
				statusfirst = data.substring(0, 1) + "XX";

				// notifyStatus : 1 = Add, 2 = Replace, 4 = Delete
				if(XDSAgentAdapter.xdsGetSupportLargeObject()) 
				{	
					XDSDebug.XDS_DEBUG(("Status Response : " + data));

					// With large-object support a "424" reply skips both failure counting and item
					// notification, and its action is removed at the end because it stays
					// non-null.
					if("424".compareTo(data) != 0) 
					{
						if(cmd.equals("Add"))
							notifyStatus = 1;
						else if(cmd.equals("Replace"))
							notifyStatus = 2;
						else
							notifyStatus = 4;

						// Failure counters exist only for database id 0, whose CallLog counters
						// grow by one per failed reply; any other id is only logged.
						if(statusfirst.equals("4XX") || statusfirst.equals("5XX")) 
						{													
							if (notifyStatus == 1) 
							{
								// count the failed Add item
								switch (dbid) 
								{
								case 0 :

									++(profileInfo.CallLog_SyncInfo.P2SAddItemFail);									
									break;

								default :

									XDSDebug.XDS_DEBUG("not support id");
									break;
								}
							} 
							else if (notifyStatus == 2)
							{
								XDSDebug.XDS_DEBUG("CMD_REPLACE");																		
								switch (dbid) 
								{
								case 0 :

									++(profileInfo.CallLog_SyncInfo.P2SReplaceItemFail);									
									break;

								default :

									XDSDebug.XDS_DEBUG("not support id");
									break;
								}
							} 
							else // 'DELETE'
							{
								switch (dbid) 
								{
								case 0 :

									++(profileInfo.CallLog_SyncInfo.P2SDeleteItemFail);									
									break;

								default :

									XDSDebug.XDS_DEBUG("not support id");
									break;
								}
							}
						}
					}
				}
				else 
				{
					// Without large-object support every code, "424" included, goes through the
					// same failure counting.
					if(cmd.equals("Add"))
						notifyStatus = 1;
					else if(cmd.equals("Replace"))
						notifyStatus = 2;
					else
						notifyStatus = 4;

					if(statusfirst.equals("4XX") || statusfirst.equals("5XX")) 
					{												
						if (notifyStatus == 1) 
						{							
							// count the failed Add item
							switch (dbid) 
							{
							case 0 :

								++(profileInfo.CallLog_SyncInfo.P2SAddItemFail);							
								break;

							default :

								XDSDebug.XDS_DEBUG("not support id");
								break;
							}
						} 
						else if (notifyStatus == 2)
						{
							XDSDebug.XDS_DEBUG("CMD_REPLACE");
							
							switch (dbid) 
							{
							case 0 :

								++(profileInfo.CallLog_SyncInfo.P2SReplaceItemFail);							
								break;

							default :

								XDSDebug.XDS_DEBUG("not support id");
								break;
							}
						} 
						else 
						{
							switch (dbid) 
							{
							case 0 :

								++(profileInfo.CallLog_SyncInfo.P2SDeleteItemFail);
								break;

							default :

								XDSDebug.XDS_DEBUG("not support id");
								break;
							}
						}
					}				
				}

				// Converts the code into the result passed to the adapter. "200", "201", "208",
				// "211", "213", "404" and "409" count as success (1). "420" gives -2, "418" gives
				// -3, "510" gives -5, and any other code gives -1.
				if("201".equals(data)) 
				{
					results = 1;
				} 
				else if ("200".equals(data)) 
				{
					results = 1;
				} 
				else if ("404".equals(data)) 
				{
					results = 1;
				} 
				else if ("211".equals(data)) 
				{
					results = 1;
				}
				else if ("420".equals(data))
				{
					results = -2;
					// Both "420" and "510" also record their result in m_DevDatastoreCheck, so
					// later code can see it.
					ws.m_DevDatastoreCheck = results;

					xdsSetDeviceFull(ws, dbid, true);
				}
				else if ("418".equals(data))
				{
					results = -3;					
				}
				else if ("208".equals(data))
				{
					results = 1;
				}
				else if ("213".equals(data))
				{
					results = 1;
					XDSBuildCmd.xdsRemoveRefOfStatus(ws, status); // when get 213 status, then remove the sourceref 
				}
				else if ("409".equals(data))
				{
					results = 1;
				}
				else if ("510".equals(data))
				{
					results = -5;					
					ws.m_DevDatastoreCheck = results;
				}
				else 
				{
					results = -1;
				}

				if(XDSAgentAdapter.xdsGetSupportLargeObject()) 
				{
					if(("424".compareTo(data)) != 0)
					{
						// Items are notified only for sync types 1, 2, 3, 6 and 7; for any other
						// type the action is removed without notification.
						if((action.dbInfo.syncType == 2) || 
							(action.dbInfo.syncType == 7) || 
							(action.dbInfo.syncType == 3) || 
							(action.dbInfo.syncType == 1) || 
							(action.dbInfo.syncType == 6) 
						)							
						{
							int NotiRet = -1; // 0 = ok, else fail 
							String luid;

							// When the reply lists source refs, only those luids are notified, and
							// each is removed from the action's sourceList. Without refs, the else
							// branch drains the whole sourceList and notifies every luid.
							XDSList h = status.sourceref;

							if(h != null) 
							{
								luid = (String)XDSList.xdsListGetItemOnly(h);
								h = XDSList.xdsListGetNext(h);

								// The walk stops at the first empty luid. Integer.parseInt throws
								// on a non-numeric luid.
								while (!TextUtils.isEmpty(luid)) 
								{
									if(notifyStatus == 1) 
									{
										NotiRet = ws.m_agent.gUpdateAdapter.xdsNotifyAddStatus(dbid, Integer.parseInt(luid), results);
									} 
									else if (notifyStatus == 2) 
									{
										NotiRet = ws.m_agent.gUpdateAdapter.xdsNotifyReplaceStatus(dbid, Integer.parseInt(luid), results);
									}
									else if (notifyStatus == 4)
									{
										NotiRet = ws.m_agent.gUpdateAdapter.xdsNotifyDeleteStatus(dbid, Integer.parseInt(luid), results);
									}													

									// Each Delete that the adapter accepts with 0 lowers
									// currentDeleteIndex by one; three accepted deletes lower it
									// by three.
									if((NotiRet == 0) && ("Delete".equals(cmd))) 
									{
										action.dbInfo.currentDeleteIndex--;
									}

									sourceList.xdsRemoveObject(luid, 0);
									luid = (String) XDSList.xdsListGetItemOnly(h);
									h = XDSList.xdsListGetNext(h);
								}
							}
							else 
							{
								while (true) 
								{
									// Items are taken off the front until the list yields an empty
									// or null luid, so the list is empty when the loop ends.
									luid = (String) sourceList.xdsRemoveObjectAtFirst();									
									if(TextUtils.isEmpty(luid)) break;

									if(notifyStatus == 1) 
									{
										NotiRet = ws.m_agent.gUpdateAdapter.xdsNotifyAddStatus(dbid, Integer.parseInt(luid), results);
									}else if (notifyStatus == 2) 
									{
										NotiRet = ws.m_agent.gUpdateAdapter.xdsNotifyReplaceStatus(dbid, Integer.parseInt(luid), results);
									} 
									else if (notifyStatus == 4) 
									{
										NotiRet = ws.m_agent.gUpdateAdapter.xdsNotifyDeleteStatus(dbid, Integer.parseInt(luid), results);
									}
									
									if((NotiRet == 0) && ("Delete".equals(cmd))) 
									{
										action.dbInfo.currentDeleteIndex--;
									}
								}
							}

							// keep the action while items are still pending
							if(sourceList.m_count > 0) 
							{
								action = null;
							}
						}
					}
				} 
				else  // large object is turned off
				{
					// Same notification path without the "424" exemption.
					if((action.dbInfo.syncType == 2) || 
						(action.dbInfo.syncType == 7) || 
						(action.dbInfo.syncType == 3) ||
						(action.dbInfo.syncType == 1) || 
						(action.dbInfo.syncType == 6))						
					{	
						int NotiRet = -1; // 0 = ok, else fail 
						String luid;

						XDSList h = status.sourceref;

						if(h != null) 
						{
							luid = (String) XDSList.xdsListGetItemOnly(h);
							h = XDSList.xdsListGetNext(h);

							while (!TextUtils.isEmpty(luid)) 
							{
								if(notifyStatus == 1) 
								{
									NotiRet = ws.m_agent.gUpdateAdapter.xdsNotifyAddStatus(dbid, Integer.parseInt(luid), results);
								}
								else if (notifyStatus == 2) 
								{
									NotiRet = ws.m_agent.gUpdateAdapter.xdsNotifyReplaceStatus(dbid, Integer.parseInt(luid), results);
								}
								else if (notifyStatus == 4)
								{
									NotiRet = ws.m_agent.gUpdateAdapter.xdsNotifyDeleteStatus(dbid, Integer.parseInt(luid), results);
								}												

								if((NotiRet == 0) && ("Delete".equals(cmd))) 
								{
									action.dbInfo.currentDeleteIndex--;
								}

								sourceList.xdsRemoveObject(luid, 0);
								luid = (String) XDSList.xdsListGetItemOnly(h);
								h = XDSList.xdsListGetNext(h);
							}	
						}
						else 
						{
							while (true) 
							{
								luid = (String) sourceList.xdsRemoveObjectAtFirst();								
								if(TextUtils.isEmpty(luid)) break;

								if(notifyStatus == 1) 
								{
									NotiRet = ws.m_agent.gUpdateAdapter.xdsNotifyAddStatus(dbid, Integer.parseInt(luid), results);
								} 
								else if (notifyStatus == 2) 
								{
									NotiRet = ws.m_agent.gUpdateAdapter.xdsNotifyReplaceStatus(dbid, Integer.parseInt(luid), results);
								} 
								else if (notifyStatus == 4) 
								{
									NotiRet = ws.m_agent.gUpdateAdapter.xdsNotifyDeleteStatus(dbid, Integer.parseInt(luid), results);
								}
								
								if((NotiRet == 0) && ("Delete".equals(cmd))) 
								{
									action.dbInfo.currentDeleteIndex--;
								}
							} 
						}

						// keep the action while items are still pending
						if(sourceList.m_count > 0) 
						{
							action = null;
						}
					}
				}
			}
			else if("Map".equals(cmd)) 
			{
				// A Map reply only logs; its action is then removed like any other.
				XDSDebug.XDS_DEBUG("CMD_MAP");
			}
			else if("Alert".equals(cmd)) 
			{
				if(XDSAgentAdapter.xdsGetSupportSuspendResume())
				{
					if(XDSAgent.xdsGetSuspending() == true)
					{
						// While a suspend is in progress, any Alert reply moves the workspace to
						// state 6. A reply other than "200" also clears the suspending flag.
						ws.m_state = 6; 
						if("200".equals(data)) 
						{														
							XDSDebug.XDS_DEBUG("[suspend&resume] supported in server");
						}
						else 
						{																
							XDSAgent.xdsSetSuspending(false);
							XDSDebug.XDS_DEBUG("[suspend&resume] notsupported in server");
						}
					}	

					if("508".equals(data))
					{
						// fall back to slow sync for every database
						ws.m_dbInfoList.xdsSetCurrentObject(0);
						XDSProfile.XDSSyncDBInfo_t pDbInfo = (XDSProfile.XDSSyncDBInfo_t) ws.m_dbInfoList.xdsGetNextObject();
						while(pDbInfo != null)
						{
							pDbInfo.syncType = 1;
							pDbInfo = (XDSProfile.XDSSyncDBInfo_t) ws.m_dbInfoList.xdsGetNextObject();
						}
					}
				}

				// "406" sets m_cmdAlertState to -1 and "200" sets it to 1; other codes leave it
				// unchanged.
				if("406".equals(data)) 
				{
					ws.m_cmdAlertState = -1;
				} 
				else if ("200".equals(data)) 
				{
					ws.m_cmdAlertState = 1;
				} 				

				XDSDebug.XDS_DEBUG("CMD_ALERT");								

				// This test reads cmdref, not data, against the five values; only matching replies
				// reach the per-database check below.
				if(status.cmdref.equals("200") || status.cmdref.equals("202") || 
					status.cmdref.equals("204") || status.cmdref.equals("203") ||
					status.cmdref.equals("205"))
				{
					if((action != null) && (action.dbInfo != null)) 
					{												
						// status.sourceref must be non-null here, because its m_item is read to
						// log and to match the database.
						XDSDebug.XDS_DEBUG(String.format("Alert command status[%s] DB_ID[%s]",
								status.data,status.sourceref.m_item));		
						
						XDSProfile.XDSSyncDBInfo_t pDbInfo;

						ws.m_dbInfoList.xdsSetCurrentObject(0);
						pDbInfo = (XDSProfile.XDSSyncDBInfo_t) ws.m_dbInfoList.xdsGetNextObject();
						while(pDbInfo != null) 
						{
							// The database is matched by its source name. Codes "400", "401",
							// "403" and "404" switch its sync flag off, and the first match ends
							// the search whatever the code.
							if(pDbInfo.source.equals(status.sourceref.m_item))
							{
								if ("400".equals(status.data) || "401".equals(status.data) || 
									"403".equals(status.data) || "404".equals(status.data))
								{
									pDbInfo.sync = false;
								}
								break;
							}
							pDbInfo = (XDSProfile.XDSSyncDBInfo_t) ws.m_dbInfoList.xdsGetNextObject();
						}										
					}
				}
			}
		}

		// An action set to null above stays pending for later replies; every other found action is
		// dropped here.
		if(action != null) 
		{
			XDSWorkspace.xdsRemoveAction(ws, action);
		}
	}

	
	/**
	 * Answers a Get by looking only at the first item's target. When it names the device-info URI
	 * for the configured DS version ("./devinf11" for version 0, "./devinf12" otherwise), the flag
	 * turns false and device info is returned as Results with status "200". Any other target gets
	 * "404".
	 */
	public void xdsHdlCmdGet(Object xdsWS, XDS.XDSGet get)
	{
		XDS.XDSStatus xdsStat = null;	
		XDS.XDSResults xdsResult = null;	
		XDS.XDSItem xdsItem;		
		boolean bDeviceInfoRequest = true;
		XDSWorkspace ws = (XDSWorkspace)xdsWS;

		XDSDebug.XDS_DEBUG("handle Get cmd.");

		XDSList h = get.itemlist;
		xdsItem = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
		h = XDSList.xdsListGetNext(h);

		// DS version 0 : devinf 1.1, else devinf 1.2
		if(XDSAgentAdapter.xdsGetDSVersion() == 0)
		{
			if(xdsItem.target.pLocURI.equals("./devinf11") == true)
				bDeviceInfoRequest = false;
		}
		else 
		{
			if(xdsItem.target.pLocURI.equals("./devinf12") == true)
				bDeviceInfoRequest = false;
		}

		if(bDeviceInfoRequest == false) 
		{
			XDSDeviceInfo dev_xds = new XDSDeviceInfo();		

			if(XDSAgentAdapter.xdsGetDSVersion() == 0)
			{				
				dev_xds.xdsGetSyncMLDeviceInfo_V11(ws.m_userInfo);
			}
			else
			{								
				dev_xds.xdsGetSyncMLDeviceInfo_V12(ws.m_userInfo);
			}			

			// The Results command is built from the device info filled for this user and refers to
			// the Get by its cmdid.
			xdsResult = XDSBuildCmd.xdsBuildResultsCommand(ws, String.valueOf(get.cmdid), dev_xds);
			// Storing the Results in ws.m_results also makes xdsHdlCmdEndSyncml treat the session
			// as having output.
			ws.m_results = xdsResult;

			xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(get.cmdid), "Get", "200");
		} 
		else 
		{
			xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(get.cmdid), "Get", "404");
		}

		// The status is queued only when neither the Get nor the header asked for no response.
		if(xdsStat != null && get.is_noresp== 0 && ws.m_bHeaderNoResp == false)
			ws.m_statusList.xdsAddObjectAtLast(xdsStat);
	}
	

	/**
	 * Handles a server Alert. Code "222" is only acknowledged with "200". Any other code is
	 * matched, through the first item, against each database, which sets that database's sync type
	 * and builds an Alert status carrying the next anchor. With no items or no matching database
	 * the reply is "500".
	 */
	public void xdsHdlCmdAlert(Object xdsWS, XDS.XDSAlert alert)
	{
		XDSWorkspace ws = (XDSWorkspace)xdsWS;
		XDS.XDSStatus xdsStat = null;
		XDS.XDSItem xdsItem = null;	
		XDSLinkedList dbInfoList = ws.m_dbInfoList;

		XDBProfileInfo profileInfo = (XDBProfileInfo) ws.m_userInfo;

		XDSDebug.XDS_DEBUG("handle Alert cmd");

		if(alert.data.equals("222") == true)		
		{
			xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(alert.cmdid), "Alert", "200");
			if(xdsStat != null && alert.is_noresp == 0 && ws.m_bHeaderNoResp == false)
				ws.m_statusList.xdsAddObjectAtLast(xdsStat);
		}
		else
		{
			if(alert.itemlist != null)
			{
				XDSList h = alert.itemlist;
				xdsItem = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
				h = XDSList.xdsListGetNext(h);

				dbInfoList.xdsSetCurrentObject(0);
				XDSProfile.XDSSyncDBInfo_t pDbInfo = (XDSProfile.XDSSyncDBInfo_t) dbInfoList.xdsGetNextObject();
				// The item's source must equal the database's target and the item's target must
				// equal the database's source; the walk visits every database and does not stop at
				// a match.
				while(pDbInfo != null)
				{
					/* compare source with the db target and target pLocURI with the db source */
					if(xdsItem.source.equals(pDbInfo.target) && xdsItem.target.pLocURI.equals(pDbInfo.source))
					{
						XDSDebug.XDS_DEBUG("target and sorce are same");
						XDSDebug.XDS_DEBUG_PRIVATE(String.format("target.pLocURI [%s], sorce [%s]", xdsItem.target.pLocURI, pDbInfo.source));

						if(TextUtils.isEmpty(xdsItem.meta.anchor.next)) 
						{
							XDSDebug.XDS_DEBUG("item.meta.anchor.next is empty !!");
						}

						// Sync type 9 is never overwritten. Otherwise "201" gives 1, "200" gives
						// 2, "202" gives 3, "203" gives 6, "204" gives 4, "205" gives 5, and any
						// other code gives 0.
						if(pDbInfo.syncType != 9) 
						{
							if(alert.data.equals("201")) 
							{
								pDbInfo.syncType = 1;
							} 
							else if (alert.data.equals("200")) 
							{
								pDbInfo.syncType = 2;
							} 
							else if (alert.data.equals("202")) 
							{
								pDbInfo.syncType = 3;
							} 
							else if (alert.data.equals("203")) 
							{
								pDbInfo.syncType = 6;
							} 
							else if (alert.data.equals("204")) 
							{
								pDbInfo.syncType = 4;
							} 
							else if (alert.data.equals("205")) 
							{
								pDbInfo.syncType = 5;
							} 
							else 
							{
								pDbInfo.syncType = 0;
							}
						}

						// Types 1, 5 and 6 reset lastAnchor to the fixed zero time string.
						if((pDbInfo.syncType == 1)
							|| (pDbInfo.syncType == 6)
							|| (pDbInfo.syncType == 5)) 
						{				
							pDbInfo.lastAnchor = "00000000T000000Z";
						}

						// Types 1 to 7 and 9 are accepted with "200". Type 0, the result of an
						// unknown alert code such as "210", takes the default branch: "500" and
						// sync off.
						switch(pDbInfo.syncType)
						{
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 9:
							{				
								int count = 0;
								xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(alert.cmdid), "Alert", "200");				
								// The status echoes the item's source and target as its
								// references.
								xdsStat.sourceref = new XDSList(xdsItem.source);
								xdsStat.targetref = new XDSList(xdsItem.target.pLocURI);

								XDS.XDSItem pAlertItem = new XDS.XDSItem();	

								XDS.XDSMetinfAnchor meta = new XDS.XDSMetinfAnchor();							
								
								meta.next = xdsItem.meta.anchor.next;
								// The anchor item is PCDATA of type 2 carrying the server's next
								// anchor.
								pAlertItem.data = new XDS.XDSPcdata(); 
								pAlertItem.data.type = 2;
								pAlertItem.data.anchor = meta;
								
								// Without a next anchor the status carries no anchor item.
								if(TextUtils.isEmpty(meta.next) == false)
									xdsStat.itemlist = new XDSList(pAlertItem);

								// xdsGetUpdateList reports how many local changes the database has
								// through the xdsRefInt out parameter.
								XDSDebug.xdsRefInt reftempcount = new XDSDebug.xdsRefInt();
								ws.m_agent.gUpdateAdapter.xdsGetUpdateList(pDbInfo, reftempcount);
								count = reftempcount.val;
								
								XDSDebug.XDS_DEBUG("count : " + count);

								switch (pDbInfo.id) 
								{
								case 0 :

										// Only database id 0 records the sync type and the item
										// total in the CallLog counters.
										profileInfo.CallLog_SyncInfo.SyncType = pDbInfo.syncType;
										profileInfo.CallLog_SyncInfo.P2STotalItem = count;
										XDSDebug.XDS_DEBUG("CallLog_SyncInfo.P2STotalItem  : " + profileInfo.CallLog_SyncInfo.P2STotalItem);
										break;

								default :
										XDSDebug.XDS_DEBUG("not support id");
									break;
								}											
								
								pDbInfo.sync = true;
								break;
							}
							
							default:
							{
								xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(alert.cmdid), "Alert", "500");
								pDbInfo.sync = false;
								break;
							}
						}
					}
					else
					{
						XDSDebug.XDS_DEBUG("target and sorce are not same");
					}
					// If several databases match, xdsStat holds the status built for the last one.
					pDbInfo = (XDSProfile.XDSSyncDBInfo_t) dbInfoList.xdsGetNextObject();
				}
				// Called once after the walk, after any CallLog counters were set.
				XDB.xdbSetCurrentProfileInfo();
			}

			// xdsStat is still null when there were no items or no database matched, so the reply
			// becomes "500".
			if(xdsStat == null)
			{
				xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(alert.cmdid), "Alert", "500");
			}

			if(alert.is_noresp == 0 && ws.m_bHeaderNoResp == false)
				ws.m_statusList.xdsAddObjectAtLast(xdsStat);
		}				
	}
	

	/**
	 * Stores the items of an Add into the database picked by the last StartSync; with no database
	 * picked the whole command gets "500". Each item's result code goes into the reply, and a run
	 * of equal codes shares one status listing the items' source refs. A stop request ends the
	 * loop early, and the statuses built so far are still queued.
	 */
	public void xdsHdlCmdAdd(Object xdsWS, XDS.XDSAdd add)
	{
		XDSWorkspace ws = (XDSWorkspace) xdsWS;

		XDS.XDSStatus xdsStat = null;
		XDS.XDSItem xdsItem;
		XDS.Item_t pItem = null;
		String pType = null;
		String prevStatusCode;
		int ret, addedItem = 0, successCount = 0;
		boolean bMultipleStatus = false;
		int retlo = 0;

		XDSProfile.XDSSyncDBInfo_t dbInfo = ws.m_dbInfo;

		XDSDebug.XDS_DEBUG("handle add cmd");

		if(dbInfo != null) 
		{
			// Without large-object support each item is stored in one step from its own data.
			if(XDSAgentAdapter.xdsGetSupportLargeObject() == false) 
			{
				if(add.meta != null) 
				{
					pType = add.meta.type;
				}

				XDSList h = add.itemlist;
				xdsItem = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
				h = XDSList.xdsListGetNext(h);

				prevStatusCode = "";

				while (xdsItem != null) 
				{
					if(XDSAgent.xdsGetIsStopping()) 
					{
						break;
					}

					pItem = new XDS.Item_t();

					// An item with meta uses its own type and ignores the command's type, even
					// when its own is empty. Only an item without meta falls back to the command's
					// type.
					if(xdsItem.meta != null) 
					{
						if(TextUtils.isEmpty(xdsItem.meta.type) == false)
						{
							pItem.mimeType = xdsItem.meta.type;
						}
					} 
					else 
					{
						if(TextUtils.isEmpty(pType) == false)
						{
							pItem.mimeType = pType;
						} 
						else 
						{
							XDSDebug.XDS_DEBUG(" WARNING !!  Server didnot send MIME Type.");
						}
					}

					// The item's char data is turned into a String for the adapter, and the item
					// then drops its own reference to the array.
					pItem.data = String.valueOf(xdsItem.data.data); 	
					xdsItem.data.data = null;

					pItem.datasize = xdsItem.data.size;
					ret = ws.m_agent.gUpdateAdapter.xdsAddItem(ws.m_userInfo, ws.m_dbInfo.id, pItem, ws.m_serverType);			

					String statusCode;

					// Adapter results map to codes: 1 to "201", -6 to "406", -5 and -1 to "500",
					// -3 to "418", -2 to "420", and any other value to "510".
					switch (ret) 
					{
					case 1:
							
							XDSDebug.XDS_DEBUG(" success process add cmd.");
							++successCount;
							// On success the adapter is told about the new entry, and a map from
							// the new local luid to the server's source id is recorded on the
							// database.
							ws.m_agent.gUpdateAdapter.xdsNotifyAddStatusEx(ws.m_dbInfo.id, pItem.address, pItem.luid, null);							
							XDSWorkspace.xdsCreateMap(dbInfo, pItem.luid, xdsItem.source);
							statusCode = "201";
							
							break;

					case -6:
							
							statusCode = "406";   //Not Acceptable										
							++addedItem;
							break;

					case -5:
							
							statusCode = "500"; 	// Command Failed
							break;

					case -3:
							
							statusCode = "418";   //Already Exists.										
							++addedItem;
							break;

					case -2:
							// device full

							XDSDebug.XDS_DEBUG(" DBG_XDS_DEVICE_FULL.");
							xdsSetDeviceFull(ws, ws.m_dbInfo.id, false);

							statusCode = "420";
							++addedItem;
							break;

					case -1:
							
							statusCode = "500"; 	// Command Failed
							++addedItem;
							break;

					default:
							
							statusCode = "510"; 	//Data store failure
							++addedItem;
							break;
					}

					// A change of code flushes the current status and starts a new one. For
					// example, codes 201, 201, 418, 201 give three statuses: two refs under 201,
					// one under 418 and one under 201. bMultipleStatus then becomes true.
					if(statusCode.equals(prevStatusCode) == false) 
					{
						if(xdsStat != null) 
						{							
							if(add.is_noresp == 0 && ws.m_bHeaderNoResp == false)
								ws.m_statusList.xdsAddObjectAtLast(xdsStat);
								
							bMultipleStatus = true;
						}
						xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(add.cmdid), "Add", statusCode);
					}
					
					XDSBuildCmd.xdsAddRefToStatus(ws, xdsStat, new String(xdsItem.source), null);								

					xdsItem = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);					
					h = XDSList.xdsListGetNext(h);										
					prevStatusCode = statusCode;
				}
			} 
			else // (large object is supported)
			{
				XDSList h = add.itemlist;
				xdsItem = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
				h = XDSList.xdsListGetNext(h);
				prevStatusCode = "";
				String statusCode = "";

				while (xdsItem != null) 
				{										
					if(XDSAgent.xdsGetIsStopping())
						break;

					// Chunks are assembled in ws.ReceiveLargeObject, and only a complete item
					// (NORMAL) is stored.
					retlo = xdsdsHCmdHandleItemData(ws, xdsItem, add.meta);

					XDSDebug.XDS_DEBUG("retlo  : " + retlo);
					if(retlo == XDS_LO_NORMAL) 
					{
						pItem = new XDS.Item_t();									
						// xdsMakeItemDataAdd returns the item to store; its data and size are then
						// replaced with the assembled buffer.
						pItem = XDSBuildCmd.xdsMakeItemDataAdd(ws, add, xdsItem, pItem);		
						
						XDSDebug.XDS_DEBUG("ws.m_dbInfo.id : " + ws.m_dbInfo.id);
						
						// The String is built from the whole buffer, whose length was set to the
						// announced total size.
						pItem.data = new String(ws.ReceiveLargeObject.data);  
						pItem.datasize = ws.ReceiveLargeObject.totalsize;

						ret = ws.m_agent.gUpdateAdapter.xdsAddItem(ws.m_userInfo, ws.m_dbInfo.id, pItem, ws.m_serverType);
						
						XDSDebug.XDS_DEBUG("xdsAddItem ret : " + ret);
						switch (ret) 
						{
						case 1:
								
							XDSDebug.XDS_DEBUG("success process add cmd");										
							statusCode = "201";													
							++successCount;

							XDSDebug.XDS_DEBUG("addItem luid : " + pItem.luid);
							
							ws.m_agent.gUpdateAdapter.xdsNotifyAddStatusEx(ws.m_dbInfo.id, pItem.address, pItem.luid, null);
							
							XDSDebug.XDS_DEBUG("xdsAddItem item.luid : " + pItem.luid);
							
							XDSWorkspace.xdsCreateMap(dbInfo, pItem.luid, xdsItem.source);
							++addedItem;
							break;

						case -5:
								
							statusCode = "500"; 	// Command Failed
							break;

						case -3:
								
							statusCode = "418";  //Already exists										
							++addedItem;
							break;

						case -2:
								
							statusCode = "420"; 
							xdsSetDeviceFull(ws, ws.m_dbInfo.id, false);
							
							++addedItem;
							break;

						case -1:
								
							statusCode = "500"; 	// Command Failed
							
							++addedItem;
							break;

						default:
								
							statusCode = "510"; 	//Data store failure									
							++addedItem;
							break;
						}

						// The receive buffer is reset after each stored item so the next item
						// starts empty.
						xdsdsHCmdClearReceiveLO(ws);

					}
					else if(retlo == XDS_LO_LARGEOBJECT) 
					{
						// A buffered chunk queues a "222" alert on m_AlertList, and the item is
						// answered with "213".
						XDS.XDSAlert alertItem = XDSBuildCmd.xdsBuildExtendAlertCommand(ws, null, "222");

						ws.m_AlertList.xdsAddObjectAtLast(alertItem);

						statusCode = "213";
					}
					else if(retlo == XDS_LO_SIZEMISMATCH) 
					{										
						statusCode = "424";
					}
					else if (retlo == XDS_LO_LASTCHUNKNORECV) 
					{
						// creating 223 alert
						XDS.XDSAlert alertItem = XDSBuildCmd.xdsBuildExtendAlertCommand(ws, null, "223");							
						ws.m_AlertList.xdsAddObjectAtLast(alertItem);
					}
					else if(retlo == XDS_LO_UNKNOWNSIZE) 
					{
						statusCode = "411";
					}
															
					if(statusCode.equals(prevStatusCode) == false) 
					{
						if(xdsStat != null) 
						{							
							if(add.is_noresp == 0 && ws.m_bHeaderNoResp == false)
								ws.m_statusList.xdsAddObjectAtLast(xdsStat);

							bMultipleStatus = true;
						}
						xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(add.cmdid), "Add", statusCode);						
					}					
										
					XDSBuildCmd.xdsAddRefToStatus(ws, xdsStat, new String(xdsItem.source), null);								

					xdsItem = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
					h = XDSList.xdsListGetNext(h);										
					prevStatusCode = statusCode;					
				} 
			}

		} 
		else 
		{			
			xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(add.cmdid), "Add", "500");
		}

		// When one status covers all items and more than one succeeded, its item refs are removed.
		// For example, three items all answered "201" give a single "201" status with no refs.
		if(bMultipleStatus == false && successCount > 1) 
		{
			XDSBuildCmd.xdsRemoveRefOfStatus(ws, xdsStat);
		}

		// The last status built in the loop, or the "500" for a missing database, is queued here.
		if(xdsStat != null) 
		{
			if(add.is_noresp == 0 && ws.m_bHeaderNoResp == false)
				ws.m_statusList.xdsAddObjectAtLast(xdsStat);
		}
	}
	

	/**
	 * Applies the items of a Replace to the database picked by StartSync. It uses the same
	 * grouping of equal codes into one status as Add. An entry the adapter cannot find (-4) is
	 * added instead, and that changes both the code and the counters for that item.
	 */
	public void xdsHdlCmdReplace(Object xdsWS, XDS.XDSReplace replace)
	{
		XDSWorkspace ws = (XDSWorkspace)xdsWS;
		XDS.XDSStatus xdsStat = null;
		XDS.XDSItem xdsItem;
		XDS.Item_t pItem = null;		

		String pType = null;
		String prevStatusCode;
		String statuscode;
		int ret;
		int successCount = 0;
		int addedItem = 0;

		int replaceFailCount = 0;

		boolean bMultipleStatus = false;
		int retlo = 0;

		XDSProfile.XDSSyncDBInfo_t dbInfo = ws.m_dbInfo;

		XDSDebug.XDS_DEBUG("handle replace cmd");
		if(dbInfo != null)
		{
			if(XDSAgentAdapter.xdsGetSupportLargeObject() == false) //Large Object is not supported
			{
				if(replace.meta != null)
				{
					pType = replace.meta.type;
				}

				XDSList h = replace.itemlist;
				xdsItem = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
				h = XDSList.xdsListGetNext(h);

				int numofItems = 0;
				prevStatusCode = "";
				statuscode = "";

				while(xdsItem != null)
				{
					if(XDSAgent.xdsGetIsStopping())
						break;

					pItem = new XDS.Item_t();

					if(xdsItem.meta != null)
					{
						if(TextUtils.isEmpty(xdsItem.meta.type) == false)
							pItem.mimeType = xdsItem.meta.type;
					}
					else
					{
						// An item without meta takes the command's type, which may be null.
						pItem.mimeType = pType; 
					}

					if(xdsItem.target != null && TextUtils.isEmpty(xdsItem.target.pLocURI) == false)
					{
						// The item's target URI is the local luid to replace; without it the luid
						// stays unset.
						pItem.luid = xdsItem.target.pLocURI;	
					}
					else
					{
						XDSDebug.XDS_DEBUG("################## no LocURI ###################!!!!");
					}

					pItem.data = String.valueOf(xdsItem.data.data); 
					xdsItem.data.data = null;
					pItem.datasize = xdsItem.data.size;

					ret = ws.m_agent.gUpdateAdapter.xdsReplaceItem(ws.m_userInfo, ws.m_dbInfo.id, pItem, ws.m_serverType);							

					XDSDebug.XDS_DEBUG("xdsReplaceItem ret : " + ret);

					boolean replace_as_add = false;

					if(ret == -4) // no entry to update, so add it instead
					{							
						// The luid goes through Integer.parseInt, which throws when it is missing
						// or not numeric. The adapter is told the old entry is gone (-4) before
						// the add.
						int nNDT_ID = Integer.parseInt(pItem.luid);
						
						ws.m_agent.gUpdateAdapter.xdsNotifyDeleteStatus(ws.m_dbInfo.id, nNDT_ID, -4);
						ret = ws.m_agent.gUpdateAdapter.xdsAddItem(ws.m_userInfo, ws.m_dbInfo.id, pItem, ws.m_serverType);
						
						replace_as_add = true;
					}

					// Results map to codes: 1 gives "200", or "201" plus a map entry when the item
					// was added instead; 2 gives "201"; -1 and any other value give "500".
					switch (ret) 
					{
					case -4:

							break;

					case -1:
							
							statuscode = "500"; 	// Command Failed									

							if(!replace_as_add)
								++replaceFailCount;
							else
								++addedItem;
							break;

					case 1:
							
							if(!replace_as_add)
							{
								++successCount;

								XDSDebug.XDS_DEBUG("success process replace cmd");

								statuscode = "200";
								ws.m_agent.gUpdateAdapter.xdsNotifyReplaceStatusEx(dbInfo.id, pItem.address, pItem.luid, null);
								++numofItems;
							} 
							else
							{
								++successCount;

								XDSDebug.XDS_DEBUG("success process Repalace As Add cmd");

								statuscode = "201";
								ws.m_agent.gUpdateAdapter.xdsNotifyAddStatusEx(ws.m_dbInfo.id, pItem.address, pItem.luid, null);
								XDSWorkspace.xdsCreateMap(dbInfo, pItem.luid, xdsItem.source);
								++addedItem;
							}
							break;

					case 2: // add
							
							statuscode = "201";
							break;

					default:
							
							if(!replace_as_add) 
							{
								++replaceFailCount;										
								statuscode = "500"; 	// Command Failed	
							} 
							else 
							{
								++addedItem;
								statuscode = "500";
							}

							break;
					}

					if(statuscode.equals(prevStatusCode) == false)
					{
						if(xdsStat != null)
						{							
							if(replace.is_noresp== 0 && ws.m_bHeaderNoResp == false)
								ws.m_statusList.xdsAddObjectAtLast(xdsStat);

							bMultipleStatus = true;
						}
						xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(replace.cmdid), "Replace", statuscode);
					}
					
					// Replace refs use the item's source id in this path.
					XDSBuildCmd.xdsAddRefToStatus(ws, xdsStat, new String(xdsItem.source), null);
					
					xdsItem = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
					h = XDSList.xdsListGetNext(h);

					prevStatusCode = statuscode;
				}
			}
			else // Large Object is supported 
			{
				XDSList h = replace.itemlist;
				xdsItem = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
				h = XDSList.xdsListGetNext(h);
				int numofItems = 0;
				prevStatusCode = "";
				statuscode = "";

				while (xdsItem != null) 
				{					
					if(XDSAgent.xdsGetIsStopping())
						break;

					// As in Add, only an item that xdsdsHCmdHandleItemData reports as complete is
					// replaced.
					retlo = xdsdsHCmdHandleItemData(ws, xdsItem, replace.meta);

					if(retlo == XDS_LO_NORMAL) 
					{
						pItem = new XDS.Item_t();

						// xdsMakeItemDataReplace fills pItem in place; its data and size are then
						// taken from the assembled buffer.
						XDSBuildCmd.xdsMakeItemDataReplace(ws, replace, xdsItem, pItem);						
						pItem.data = new String(ws.ReceiveLargeObject.data);  
						pItem.datasize = ws.ReceiveLargeObject.totalsize;

						ret = ws.m_agent.gUpdateAdapter.xdsReplaceItem(ws.m_userInfo, ws.m_dbInfo.id, pItem, ws.m_serverType);

						XDSDebug.XDS_DEBUG("xdsReplaceItem ret : " + ret);

						boolean bDoReplaceAsAdd = false;

						if(ret == -4) // no entry to update, so add it instead
						{													
							int nNDT_ID = Integer.parseInt(pItem.luid);
							ws.m_agent.gUpdateAdapter.xdsNotifyDeleteStatus(ws.m_dbInfo.id, nNDT_ID, -4);
							
							ret = ws.m_agent.gUpdateAdapter.xdsAddItem(ws.m_userInfo, ws.m_dbInfo.id, pItem, ws.m_serverType);

							bDoReplaceAsAdd = true;
						}

						switch (ret) 
						{
						case -4:
								
								break;

						case -1:
								
								statuscode = "500"; 	// Command Failed									

								if(!bDoReplaceAsAdd) 
									++replaceFailCount;
								else
									++addedItem;
								break;

						case 1:
								
								if(!bDoReplaceAsAdd)
								{
									++successCount;
									XDSDebug.XDS_DEBUG("success process replace cmd");
									statuscode = "200";
									ws.m_agent.gUpdateAdapter.xdsNotifyReplaceStatusEx(dbInfo.id, pItem.address, pItem.luid, null);
									++numofItems;
								} 
								else 
								{
									++successCount;
									XDSDebug.XDS_DEBUG("success process Repalace As Add cmd");																		
									statuscode = "201";
									ws.m_agent.gUpdateAdapter.xdsNotifyAddStatusEx(ws.m_dbInfo.id, pItem.address, pItem.luid, null);
									XDSWorkspace.xdsCreateMap(dbInfo, pItem.luid, xdsItem.source);
									++addedItem;
								}
								break;

						case 2: // add
								
								statuscode = "201";
								break;

						default:
								
								if(!bDoReplaceAsAdd)
								{
									++replaceFailCount;
									statuscode = "500"; 	// Command Failed
								} 
								else 
								{
									++addedItem;
									statuscode = "500";
								}

								break;
						}

						// Reset after each stored item, as in Add.
						xdsdsHCmdClearReceiveLO(ws);

					}
					else if(retlo == XDS_LO_LARGEOBJECT) 
					{
						XDS.XDSAlert alertItem = XDSBuildCmd.xdsBuildExtendAlertCommand(ws, null, "222");							
						ws.m_AlertList.xdsAddObjectAtLast(alertItem);
						statuscode = "213";
					}
					else if (retlo == XDS_LO_SIZEMISMATCH) 
					{
						XDSDebug.XDS_DEBUG("XDS_LO_SIZEMISMATCH");										
						statuscode = "424";
					}
					else if (retlo == XDS_LO_LASTCHUNKNORECV) 
					{
						// create 223 alert.
						XDSDebug.XDS_DEBUG("XDS_LO_LASTCHUNKNORECV");
						XDS.XDSAlert alertItem = XDSBuildCmd.xdsBuildExtendAlertCommand(ws, null, "223");							
						ws.m_AlertList.xdsAddObjectAtLast(alertItem);
					}
					else if(retlo == XDS_LO_UNKNOWNSIZE) 
					{
						XDSDebug.XDS_DEBUG("XDS_LO_UNKNOWNSIZE");
						statuscode = "411";
					}
					
										
					if(statuscode.equals(prevStatusCode) == false) 
					{
						if(xdsStat != null) 
						{							
							if(replace.is_noresp == 0 && ws.m_bHeaderNoResp == false)
								ws.m_statusList.xdsAddObjectAtLast(xdsStat);

							bMultipleStatus = true;
						}
						xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(replace.cmdid), "Replace", statuscode);						
					}
										

					if(TextUtils.isEmpty(xdsItem.source) == false) 
					{
						XDSDebug.XDS_DEBUG_PRIVATE("xds_item.source : " + xdsItem.source);
					}

					// In this path the status lists the item's target luid as its ref; the source
					// id is only logged.
					if(xdsItem.target != null && TextUtils.isEmpty(xdsItem.target.pLocURI) == false) 
					{
						XDSDebug.XDS_DEBUG_PRIVATE("xds_item.target : " + xdsItem.target.pLocURI);										
						XDSBuildCmd.xdsAddRefToStatus(ws, xdsStat, null, xdsItem.target.pLocURI);
					}					

					xdsItem = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
					h = XDSList.xdsListGetNext(h);

					prevStatusCode = statuscode;
				}
			}
		} 
		else 
		{						
			xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(replace.cmdid), "Replace", "500");
		}

		// Same rule as in Add: one status with more than one success loses its item refs.
		if(bMultipleStatus == false && successCount > 1) 
		{
			XDSBuildCmd.xdsRemoveRefOfStatus(ws, xdsStat);
		}

		if(xdsStat != null)
		{
			if(replace.is_noresp == 0 && ws.m_bHeaderNoResp == false)
				ws.m_statusList.xdsAddObjectAtLast(xdsStat);
		}
	}
	

	public void xdsHdlCmdExec(Object xdsWS, XDS.XDSExec exec)
	{			
	}
			

	public void xdsHdlCmdCopy(Object xdsWS, XDS.XDSCopy copy)
	{
		
	}
	

	/**
	 * Deletes the items named by their target luids from the database picked by StartSync, or
	 * answers "500" when none is picked. A run of equal codes shares one status listing the target
	 * refs.
	 */
	public void xdsHdlCmdDelete(Object xdsWS, XDS.XDSDelete delete)
	{
		XDSWorkspace ws = (XDSWorkspace)xdsWS;
		XDS.XDSItem xdsItem;
		XDS.Item_t  xdsItem_t;

		XDS.XDSStatus xdsStat = null;

		String prevStatusCode;	
		int ntotalitem = 0;
		boolean bMultipleStatus = false;
		int nSuccessItems = 0;
		int nFailItems = 0;

		XDSDebug.XDS_DEBUG("handle delete cmd");
		if(ws.m_dbInfo == null) 
		{			
			xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(delete.cmdid), "Delete", "500");
		} 
		else 
		{
			XDSList h = delete.itemlist;
			
			xdsItem = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
			h = XDSList.xdsListGetNext(h);

			prevStatusCode = "";

			while (xdsItem != null) 
			{
				String statusCode;
				if(XDSAgent.xdsGetIsStopping())
					break;

				++ntotalitem;

				// A target that starts with '?' is answered "200" without touching the store. An
				// empty target makes charAt throw.
				if(xdsItem.target.pLocURI.charAt(0) == '?') 
				{
					statusCode = "200";
				} 
				else 
				{				
					xdsItem_t = new XDS.Item_t();
					xdsItem_t.luid = xdsItem.target.pLocURI;
					
					int ret = ws.m_agent.gUpdateAdapter.xdsDeleteItem(ws.m_userInfo, ws.m_dbInfo.id, xdsItem_t);

					// Adapter results map to codes: 1 gives "200" and notifies the adapter, -4
					// gives "211", and -1 or any other value gives "500".
					switch (ret) 
					{
					case 1:
							
							XDSDebug.XDS_DEBUG("success process delete cmd");
							statusCode = "200";
							
							ws.m_agent.gUpdateAdapter.xdsNotifyDeleteStatusEx(ws.m_dbInfo.id, xdsItem_t.address, xdsItem_t.luid, null);										
							++nSuccessItems;
							break;

					case -4:
							
							statusCode = "211"; 
							++nFailItems;
							break;

					case -1:
							
							statusCode = "500"; // Command Failed
							++nFailItems;
							break;

					default:
							
							statusCode = "500";
							++nFailItems;
							break;
					}
				}

				if(statusCode.equals(prevStatusCode) == false)
				{
					if(xdsStat != null && delete.is_noresp == 0)  
					{
						if(delete.is_noresp == 0 && ws.m_bHeaderNoResp == false)
							ws.m_statusList.xdsAddObjectAtLast(xdsStat);
						
						bMultipleStatus = true;
					}

					xdsStat = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(delete.cmdid), "Delete", statusCode);
				}
				
				// Each item's target URI is added as a ref to the current status.
				XDSBuildCmd.xdsAddRefToStatus(ws, xdsStat, null, new String(xdsItem.target.pLocURI));

				xdsItem = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
				h = XDSList.xdsListGetNext(h);
				prevStatusCode = statusCode;				
			}
		}

		if(xdsStat != null) 
		{
			// Unlike Add and Replace, refs are removed whenever one status covers more than one
			// item, whatever the codes were.
			if(bMultipleStatus == false && ntotalitem > 1) 
			{
				XDSBuildCmd.xdsRemoveRefOfStatus(ws, xdsStat);
			}

			if(delete.is_noresp == 0 && ws.m_bHeaderNoResp == false)
				ws.m_statusList.xdsAddObjectAtLast(xdsStat);
		}
	}


	public void xdsHdlCmdAtomicStart(Object xdsWS, XDS.XDSAtomic atomic)
	{
		//UNSUPPORTED
	}
	

	public void xdsHdlCmdAtomicEnd(Object xdsWS)
	{
		//UNSUPPORTED
	}
	

	public void xdsHdlCmdSequenceStart(Object xdsWS, XDS.XDSSequence sequence)
	{
		//UNSUPPORTED
	}
	

	public void xdsHdlCmdSequenceEnd(Object xdsWS)
	{
		//UNSUPPORTED
	}
	

	/**
	 * Opens a Sync block. It marks the workspace as inside a Sync, picks the database whose target
	 * equals the command's source, and answers "200" when one is found or "500" otherwise. The
	 * chosen ws.m_dbInfo is what later Add, Replace and Delete commands work on.
	 */
	public void xdsHdlCmdStartSync(Object xdsWS, XDS.XDSSync sync)
	{
		String statusCode;

		XDS.XDSStatus status_cmd;
				
		XDSWorkspace ws = (XDSWorkspace)xdsWS;

		XDSDebug.XDS_DEBUG("start to handle sync cmd");

		ws.m_inSyncCmd = true;

		XDSDebug.XDS_DEBUG("nNumOfChanges : " + (sync.numofchanges != 0 ? sync.numofchanges : 0));
		
		XDSProfile.XDSSyncDBInfo_t dbInfo;
		// Cleared first so that an unmatched source leaves no database from an earlier Sync.
		ws.m_dbInfo = null;
		ws.m_dbInfoList.xdsSetCurrentObject(0);
		dbInfo = (XDSProfile.XDSSyncDBInfo_t) ws.m_dbInfoList.xdsGetNextObject();
		while(dbInfo != null)
		{			
			if(sync.source.equals(dbInfo.target))
			{
				XDSDebug.XDS_DEBUG("ws.dbInfo setted by db");
				ws.m_dbInfo = dbInfo;
				break;
			}
			dbInfo = (XDSProfile.XDSSyncDBInfo_t) ws.m_dbInfoList.xdsGetNextObject();
		}

		if(ws.m_dbInfo != null) 
		{
			XDSDebug.XDS_DEBUG("SYNC status OK");
			statusCode = "200";
		} 
		else 
		{
			XDSDebug.XDS_DEBUG("SYNC status FAIL");
			statusCode = "500";
		}

		status_cmd = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(sync.cmdid), "Sync", statusCode);

		if(XDSAgentAdapter.xdsGetSupportLargeObject()) 
		{
			// With large-object support the status echoes the Sync's source and target.
			status_cmd.sourceref = new XDSList(new String(sync.source));
			status_cmd.targetref = new XDSList(new String(sync.target.pLocURI));
		}

		if(status_cmd != null) 
		{
			// Here is_noresp is a boolean, not the int flag used by the other commands.
			if(sync.is_noresp == false && ws.m_bHeaderNoResp == false)
				ws.m_statusList.xdsAddObjectAtLast(status_cmd);
		}
	}
	

	/**
	 * Closes a Sync block. It clears the database choice, so item commands that arrive afterwards
	 * get "500", and raises UI event 4 unless a stop was requested.
	 */
	public void xdsHdlCmdEndSync(Object xdsWS, XDS.XDSSync sync)
	{
		XDSWorkspace ws = (XDSWorkspace)xdsWS;		

		// end sync packet
		ws.m_inSyncCmd = false;

		ws.m_dbInfo = null;
		if(XDSAgent.xdsGetIsStopping() == false) // sync job not stopped by user.
		{
			XDSUIEvent.xdsSetEvent(ws, 4);
		}
	}
	

	// during synchronization was completed
	public void xdsHdlCmdEndSyncml(Object xdsWS, int nFinal)
	{		
		// Decides at the end of each message whether the session is done. In state 3 a final
		// message moves to state 6 when there is nothing to send back, or to state 4 otherwise. A
		// non-final message with the next-message option set either keeps the session going or
		// ends it after repeated near-empty rounds. In state 5 a final message moves to 6.
		XDSWorkspace ws = (XDSWorkspace)xdsWS;
		
		switch(ws.m_state) 
		{
		case 3:
			
			if(nFinal != 0) 
			{				
				boolean bCheckEmpty = false;		

				// The session counts as empty only with no queued status, no Results and no map
				// entries left in any database.
				if(ws.m_statusList.m_count == 0 && ws.m_results == null) 
				{
					bCheckEmpty = true;

					ws.m_dbInfoList.xdsSetCurrentObject(0);
					XDSProfile.XDSSyncDBInfo_t dbInfo = (XDSProfile.XDSSyncDBInfo_t) ws.m_dbInfoList.xdsGetNextObject();
					while (dbInfo != null) 
					{
						if((dbInfo.mapList != null) && (dbInfo.mapList.m_count > 0)) 
						{
							bCheckEmpty = false;
							break;
						}
						dbInfo = (XDSProfile.XDSSyncDBInfo_t) ws.m_dbInfoList.xdsGetNextObject();
					}
				}						

				if(bCheckEmpty == true) 
				{	
					// no changes at client & server
					ws.m_state = 6;
				}
				else 
				{
					ws.m_state = 4;
				}
			}
			else if(XDSAgentAdapter.xdsGetAlertNextMessage())
			{
				// The near-empty case allows at most two queued statuses and no Results, and only
				// then checks the databases.
				if((ws.m_statusList.m_count <= 2) && (ws.m_results == null)) 
				{
					boolean isSyncFinish = false;

					ws.m_dbInfoList.xdsSetCurrentObject(0);
					XDSProfile.XDSSyncDBInfo_t dbInfo = (XDSProfile.XDSSyncDBInfo_t) ws.m_dbInfoList.xdsGetNextObject();
					while (dbInfo != null) 
					{
						// One database with no pending adds, replaces or deletes is enough to set
						// isSyncFinish.
						if((dbInfo.addListCount == 0) && (dbInfo.replaceListCount == 0) && (dbInfo.deleteListCount == 0)) 
						{
							isSyncFinish = true;
							break;
						}
						dbInfo = (XDSProfile.XDSSyncDBInfo_t) ws.m_dbInfoList.xdsGetNextObject();
					}														

					// m_SyncFinish starts from 0 and grows by one on each qualifying round. With
					// values 0, 1 and 2 it only increments, so the fourth qualifying round, which
					// finds 3, ends the session and resets the count.
					if(isSyncFinish == true && ws.m_SyncFinish > 2) // the server has sent at least 3 messages
					{														
						ws.m_SyncFinish = 0;
						ws.m_state = 6;
					}
					else 
					{
						ws.m_SyncFinish++;
						ws.m_hasMultiMessage = true;  
						XDSDebug.XDS_DEBUG("session finish check ws.m_SyncFinish=" + ws.m_SyncFinish);
					}
				}
				else 
				{
					// With more output queued, the session only marks that more messages follow.
					ws.m_hasMultiMessage = true;
				}
			}
			break;

		case 5:
			
			if(nFinal != 0)
			{
				ws.m_state = 6;
			}
			else if(XDSAgentAdapter.xdsGetAlertNextMessage())
			{
				ws.m_hasMultiMessage = true;
			}
			break;
						
		default:

			break;
		}
	}



	/**
	 * Static, so it resets the array shared by all instances.
	 */
	static public void xdsClearSyncDbStatus()
	{
		gSyncDbStatus = new int[6];
	}


	/**
	 * Walks m_dbInfoList from the first entry and returns, after a log line, once xdsGetNextObject
	 * yields null.
	 */
	void xdsSetDeviceFull(Object xdsWS, int dbID, boolean setStop)
	{		
		XDSWorkspace ws = (XDSWorkspace)xdsWS;

		ws.m_dbInfoList.xdsSetCurrentObject(0);
		XDSProfile.XDSSyncDBInfo_t dbInfo;

		do
		{
			dbInfo = (XDSProfile.XDSSyncDBInfo_t) ws.m_dbInfoList.xdsGetNextObject();

			if(dbInfo == null)
			{
				XDSDebug.XDS_DEBUG("dbinfo is null!!!");
				return;
			}
		}while(dbInfo != null);
	}

	
	/**
	 * Feeds one item into the chunk buffer ws.ReceiveLargeObject. The first chunk (moredata > 0
	 * while not receiving) fixes the id, total size and type, allocates the buffer and copies the
	 * chunk. Middle chunks are appended at pos. The last chunk (moredata 0) must carry the same id
	 * and fit within the total. An item that is not chunked uses its own data directly. For
	 * example, a total of 10000 with chunks of 4000, 4000 and 2000 gives LARGEOBJECT, LARGEOBJECT
	 * and then NORMAL, since 8000 + 2000 does not exceed 10000.
	 */
	public int xdsdsHCmdHandleItemData(XDSWorkspace ws, XDS.XDSItem pItem, XDS.XDSMeta pMeta)
	{
		int retlo = XDS_LO_NORMAL;

		XDSWorkspace.LargeObject_Receive_t ReceiveObj;

		ReceiveObj = ws.ReceiveLargeObject;

		if(pItem == null) 
		{
			XDSDebug.XDS_DEBUG_EXCEPTION("item is null !!");
			xdsdsHCmdClearReceiveLO(ws);
			retlo = XDS_LO_ERROR;
		}
		else if(ReceiveObj == null)
		{
			XDSDebug.XDS_DEBUG_EXCEPTION("ReceiveObj is null !!");
			retlo = XDS_LO_ERROR;
		}
		else
		{
			XDSDebug.XDS_DEBUG(String.format("item->moredata [%d], bReceiving [%b]", pItem.moredata, ReceiveObj.bReceiving));

			if(pItem.moredata > 0) 
			{				
				if(ReceiveObj.bReceiving == false) 
				{
					// Clearing first drops any earlier unfinished object before the new one
					// starts.
					xdsdsHCmdClearReceiveLO(ws);

					ReceiveObj.bReceiving = true;

					// varriable ReceiveObj->guid
					if(TextUtils.isEmpty(pItem.source) == false) 
					{
						// The item's source is the id when present, otherwise its target URI; the
						// last chunk is compared against this id.
						ReceiveObj.guid = pItem.source;
					}
					else
					{
						if(pItem.target != null && TextUtils.isEmpty(pItem.target.pLocURI) == false)
						{
							ReceiveObj.guid = pItem.target.pLocURI;
						}
					}

					// variable ReceiveObj->totalsize
					if(pMeta != null && TextUtils.isEmpty(pMeta.size) == false)
					{
						// The command's meta size wins over the item's meta size. Integer.parseInt
						// throws on non-numeric text, and with neither size given the total is 0.
						ReceiveObj.totalsize = Integer.parseInt(pMeta.size);
					}
					else if (pItem != null && pItem.meta != null && TextUtils.isEmpty(pItem.meta.size) == false)
					{
						ReceiveObj.totalsize = Integer.parseInt(pItem.meta.size);
					}
					else
					{
						ReceiveObj.totalsize = 0;
					}

					// variable ReceiveObj->metaType
					if(pMeta != null && TextUtils.isEmpty(pMeta.type) == false)
					{
						ReceiveObj.metaType = pMeta.type;
					}
					else if (pItem != null && pItem.meta != null && TextUtils.isEmpty(pItem.meta.type) == false)
					{
						ReceiveObj.metaType = pItem.meta.type;
					}

					// A total of 0 or less cannot size the buffer, so receiving stops with
					// UNKNOWNSIZE.
					if(ReceiveObj.totalsize <= 0)
					{
						XDSDebug.XDS_DEBUG(" XDS_LO_UNKNOWNSIZE");
						xdsdsHCmdClearReceiveLO(ws);
						retlo = XDS_LO_UNKNOWNSIZE;
					}
					else if (pItem != null && pItem.data != null && (ReceiveObj.totalsize < pItem.data.size)) 
					{
						XDSDebug.XDS_DEBUG(" XDS_LO_SIZEMISMATCH");
						xdsdsHCmdClearReceiveLO(ws);
						retlo = XDS_LO_SIZEMISMATCH;
					}
					else 
					{
						// The buffer holds exactly totalsize chars, so every later copy must stay
						// within pos + size <= totalsize.
						ReceiveObj.data = new char[ReceiveObj.totalsize];

						if(pItem != null && pItem.data != null)
						{
							XDSDebug.XDS_DEBUG(String.format("ReceiveObj.totalsize [%d], item.data.size[%d]", ReceiveObj.totalsize, pItem.data.size));

							for (int i = 0; i < pItem.data.size; i++) // copy data									
							{
								ReceiveObj.data[i] = pItem.data.data[i];
							}

							ReceiveObj.pos += pItem.data.size;
						}
						else
						{
							XDSDebug.XDS_DEBUG("item or ite.data is null!!");
						}

						retlo = XDS_LO_LARGEOBJECT;
					}
				}
				else if((ReceiveObj.pos + pItem.data.size) > ReceiveObj.totalsize) 
				{
					xdsdsHCmdClearReceiveLO(ws);
					retlo = XDS_LO_SIZEMISMATCH;
				} 
				else 
				{					
					for (int i = 0 ; i < pItem.data.size; i++) // copy item data
					{													
						ReceiveObj.data[i+ReceiveObj.pos] = pItem.data.data[i];
					}
					ReceiveObj.pos += pItem.data.size;
					retlo = XDS_LO_LARGEOBJECT;
				}
			}
			else 
			{
				if (ReceiveObj.bReceiving == true) 
				{
					// The last chunk must carry the same id, from its source or else its target,
					// as the first chunk; otherwise, or with no id at all, the partial object is
					// dropped.
					if(TextUtils.isEmpty(pItem.source) == false)
					{
						if (ReceiveObj.guid.compareTo(pItem.source) != 0) 
						{
							xdsdsHCmdClearReceiveLO(ws);
							return XDS_LO_LASTCHUNKNORECV;
						}
					}
					else 
					{
						if ((pItem.target != null) && (TextUtils.isEmpty(pItem.target.pLocURI) == false)) 
						{
							if (ReceiveObj.guid.compareTo(pItem.target.pLocURI) != 0) 
							{
								xdsdsHCmdClearReceiveLO(ws);
								return XDS_LO_LASTCHUNKNORECV;
							}
						}
						else 
						{
							xdsdsHCmdClearReceiveLO(ws);
							return XDS_LO_LASTCHUNKNORECV;
						}
					}

					XDSDebug.XDS_DEBUG(String.format("ReceiveObj.totalsize [%d], item.data.size[%d]", ReceiveObj.totalsize, pItem.data.size));

					// The last chunk is copied at pos without moving pos; the caller reads the
					// whole buffer and then clears it.
					if(ReceiveObj.pos + pItem.data.size> ReceiveObj.totalsize) 
					{
						xdsdsHCmdClearReceiveLO(ws);
						retlo = XDS_LO_SIZEMISMATCH;
					}
					else 
					{
						// copy data
						for (int i = 0 ; i < pItem.data.size; i++) 
						{							
							ReceiveObj.data[ReceiveObj.pos+i] = pItem.data.data[i];
						}
						retlo = XDS_LO_NORMAL;
					}
				}
				else 
				{
					// A plain item's char array becomes the buffer itself rather than a copy, and
					// its size becomes the total, so the caller reads it like an assembled object.
					ReceiveObj.totalsize = pItem.data.size; 									
					ReceiveObj.data = pItem.data.data;
				}
			}
		}

		return retlo;
	}


	/**
	 * Resets every receive field, so the next item starts a fresh object. It is called on each
	 * failure path and after each stored item.
	 */
	public void xdsdsHCmdClearReceiveLO(XDSWorkspace ws)
	{
		XDSWorkspace.LargeObject_Receive_t ReceiveObj = ws.ReceiveLargeObject;
		if(ReceiveObj != null)
		{
			ReceiveObj.data = null;
			ReceiveObj.guid = null;
			ReceiveObj.metaType = null;

			ReceiveObj.bReceiving = false;

			ReceiveObj.pos = 0;
			ReceiveObj.totalsize = 0;
			ReceiveObj.writeBuf = null;
			ReceiveObj.writeBufLen = 0;
			ReceiveObj.writeBufOffset = 0;
			ReceiveObj.offset = 0;
		}
	}

	
	/**
	 * Passes the server's device info to XDSBuildCmd.xdsBCmdSetDevinf.
	 */
	public static void xdsdsHCmdHandleDevinfCommand(XDS.XDSDevInf pDevinf)
	{
		XDSBuildCmd.xdsBCmdSetDevinf(pDevinf);
	}
}
