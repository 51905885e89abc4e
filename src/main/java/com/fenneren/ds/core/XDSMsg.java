/*
 * Posts typed messages to the agent's task handler and to the UI handler, wrapping the parameters
 * in XDSMsgItem and XDSMsgParam, and keeps the queue of pending sync requests. xdsQueueAddNextSync
 * enqueues a request. When no sync is starting or running, it also marks a start and sends message
 * 3. xdsPollQueueData and xdsSetSyncActiveData let the consumer take the next request and record
 * it as active. xdsSyncCancel drops a matching queued request, or aborts the running sync when
 * nothing matches. The queue and active-request fields are static and shared across threads.
 */
package com.fenneren.ds.core;

import android.content.SyncResult;
import android.os.Message;

import com.fenneren.ds.agent.XDSAgent;
import com.fenneren.ds.agent.XDSDebug;
import com.fenneren.ds.agent.XDSTask;
import com.fenneren.ds.agent.XDSUITask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class XDSMsg {
	static Vector<Object> SyncMLMsgQueue = new Vector<Object>();

	/**
	 * Wrapper that carries a message payload together with a second companion object.
	 */
	public static class XDSMsgParam {
		public Object param;
		public Object paramFree;
	}

	static Vector<Object> UIMsgQueue = new Vector<Object>();

	public static void xdsSendMessage(int type, Object param, Object paramFree) 
	{
		XDSMsgParam msgParam = null;
		
		// When param is null, no wrapper is made, so the item carries a null param and paramFree
		// is dropped too.
		if(param != null)
		{
		msgParam = new XDSMsgParam();
		msgParam.param = param;
		msgParam.paramFree = null;
		
			if (paramFree != null)
			{
				msgParam.paramFree = paramFree;
			}
		}
		XDSMsgItem msgItem = new XDSMsgItem();

		// wait up to 5 x 500 ms for the task handler to be created
		if (XDSTask.hTask == null)
        {
			for (int i = 0; i < 5; i++) 
			{
				try 
				{
					XDSDebug.XDS_DEBUG("Waiting for hTask Handler create");
					Thread.sleep(500);
				} 
				catch (Exception e) 
				{
					XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
				}

				if (XDSTask.hTask != null) 
				{
					break;
				}
			}
        }
		
		// If the handler is still null after the wait, obtainMessage throws. The exception is only
		// logged, so the message is not delivered and the caller is not told.
		try 
		{
			if (msgItem != null) 
			{
				msgItem.type = type;
				msgItem.param = msgParam;
				
				// obtainMessage takes a Message from the platform pool, and the item travels in
				// msg.obj.
				Message msg = XDSTask.hTask.obtainMessage();
				msg.obj = msgItem;
				XDSTask.hTask.sendMessage(msg);
				
			}
		    else
		    {
		    	XDSDebug.XDS_DEBUG("Can't send message");
		    }
						
		} catch (Exception e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}
	}

	public static void xdsSendMessageUI(int type, Object param, Object paramFree)
	{
		XDSMsgParam msgParam = null;
		if (param != null)
		{
			msgParam = new XDSMsgParam();
			msgParam.param = param;
			msgParam.paramFree = null;

			if (paramFree != null) 
			{
				msgParam.paramFree = paramFree;
			}
		}
		XDSMsgItem msgItem = new XDSMsgItem();

		// Uses the same bounded wait as the task path, about 2.5 seconds at most, here for the UI
		// handler.
		if (XDSUITask.hUITask == null)
		{
			for (int i = 0; i < 5; i++) 
			{
				try 
				{
					XDSDebug.XDS_DEBUG("Waiting for hUITask Handler create");
					Thread.sleep(500);
				} catch (Exception e) {
					XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
				}

				if (XDSUITask.hUITask != null) {
					break;
				}
			}
		}
		
		try 
		{
			if (msgItem != null) 
			{
				msgItem.type = type;
				msgItem.param = msgParam;
				Message msg = XDSUITask.hUITask.obtainMessage();
				msg.obj = msgItem;
				XDSUITask.hUITask.sendMessage(msg);
			}
			else
			{
				XDSDebug.XDS_DEBUG("Can't send message");
			}
		} 
		catch (Exception e) 
		{
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}
	}

	public XDSMsgItem msgItem = new XDSMsgItem();

	public static class XDSMsgItem {
		public int type;
		public XDSMsgParam param;
	}

	// ////////////////////////////////////
	// Function Name : xdsGetMsgString
	// Description : Return the name of a message type
	// Parameters : nMsg
	// Return Code : pcMsgString
	// ////////////////////////////////////

	public static String xdsGetMsgString(int nMsg) {
		// Returns names for logging. Any code outside 1 to 15 maps to XEVENT_NOT_DEFINED.
		String pcMsgString;
		switch (nMsg) {

		case 1:
			pcMsgString = "XEVENT_DS_PKG0";
			break;
		case 2:
			pcMsgString = "XEVENT_DS_CANNOT_CONNECT";
			break;
		case 3:
			pcMsgString = "XEVENT_DS_CONNECT";
			break;
		case 4:
			pcMsgString = "XEVENT_DS_CONNECTFAIL";
			break;
		case 5:
			pcMsgString = "XEVENT_DS_START";
			break;
		case 6:
			pcMsgString = "XEVENT_DS_CONTINUE";
			break;
		case 7:
			pcMsgString = "XEVENT_DS_ABORT";
			break;
		case 8:
			pcMsgString = "XEVENT_DS_FINISH";
			break;
		case 9:
			pcMsgString = "XEVENT_DS_SUSPEND";
			break;
		case 10:
			pcMsgString = "XEVENT_TCPIP_OPEN";
			break;
		case 11:
			pcMsgString = "XEVENT_TCPIP_SEND";
			break;
		case 12:
			pcMsgString = "XEVENT_TCPIP_CLOSE";
			break;
		case 13:
			pcMsgString = "XEVENT_SOCKET_CONNECTED";
			break;
		case 14:
			pcMsgString = "XEVENT_SOCKET_DISCONNECTED";
			break;
		case 15:
			pcMsgString = "XEVENT_SOCKET_DATA_RECEIVED";
			break;
		default:
			pcMsgString = "XEVENT_NOT_DEFINED";
			break;
		}
		return pcMsgString;
	}

	// ////////////////////////////////////
	// Function Name : xdsCreateAbortMessage
	// Description : Create an abort message
	// Parameters : nAbortCode the abort code
	// bReqByUser abort is requested by user?
	// Return Code : the created parameter
	// ////////////////////////////////////
	public static class XDSAbortMsgParam {
		public int abortCode;
		public int userReq;
	}

	/**
	 * userReq is an int flag. xdsSyncCancel passes 1 for a user request, with abort code 251.
	 */
	public static XDSAbortMsgParam xdsCreateAbortMessage(int nAbortCode,
			int bReqByUser) {
		XDSAbortMsgParam pAbortParam = new XDSAbortMsgParam();
		pAbortParam.abortCode = nAbortCode;
		pAbortParam.userReq = bReqByUser;

		return pAbortParam;
	}

	public static class XDSQueueData
	{
		/**
		 * The defaults keep an empty record usable: contains on the empty category list returns
		 * false.
		 */
		public String mProfileName="";
		public List<Integer> mCategoriesList=new ArrayList<Integer>();
		public SyncResult mSyncResult =null;
	}

	/**
	 * Holds pending sync requests in arrival order. Every access locks on the list itself.
	 */
	public static LinkedList<XDSQueueData> mSyncStartMsgQueueList = new LinkedList<XDSQueueData>(); 
	/**
	 * The request currently being synced. It starts as an empty record.
	 */
	public static XDSQueueData mSyncActiveData = new XDSQueueData();  
    public static String szFinishProfileName = "";  	

    public static synchronized void xdsQueueAddNextSync(String account_name,List<Integer> CategoriesList,SyncResult syncResult)  
	{
		XDSQueueData QueueData = new XDSQueueData();
		QueueData.mProfileName = account_name;
		// Stores the caller's list itself, so later changes to that list show in the queued
		// request.
		QueueData.mCategoriesList = CategoriesList;
		QueueData.mSyncResult = syncResult;	
		
		synchronized (mSyncStartMsgQueueList) 
		{
			mSyncStartMsgQueueList.add(QueueData);
			XDSDebug.XDS_DEBUG("Added data to Queue");
		}
		
		// Only a request that arrives while idle triggers a start, and later ones wait in the
		// queue. Callers run one at a time, and the flag is set before message 3 is sent, so a
		// second caller sees that a start is already under way; when the task handler was never
		// there to take message 3, the flag is cleared again so that the next request starts.
		if(XDSAgent.xdsGetSyncStart()==false && XDSAgent.xdsInSyncMode()==false)
		{
			XDSDebug.XDS_DEBUG("xdsInSyncMode() : " + XDSAgent.xdsInSyncMode());
			XDSDebug.XDS_DEBUG("xdsGetSyncStart() : " + XDSAgent.xdsGetSyncStart());
			
			XDSAgent.xdsSetSyncStart(true);
			xdsSendMessage(3, null, null);
			if (XDSTask.hTask == null)
			{
				XDSAgent.xdsSetSyncStart(false);
			}
		}			
	}		
		
	/**
	 * Category is autoboxed to Integer, so contains matches by value.
	 */
	public static boolean xdsGetSyncActiveCategory(int Category)
	{
		boolean ret = false;
		
		XDSQueueData QueueData = null;
		QueueData = xdsGetSyncActiveData();
		
		if(QueueData.mCategoriesList.contains(Category))
		{
			ret = true;
		}
		return ret;
	}
	
	public static void xdsQueueSetHead(XDSQueueData QueueData)
	{
		synchronized (mSyncStartMsgQueueList) 
		{
			// Puts a request back at the front so that it runs before anything queued later.
			mSyncStartMsgQueueList.add(0, QueueData);
		}
	}
	
	public static boolean xdsQueuehasNext()
	{
		boolean b_next;
		// True when at least one request is waiting.
		synchronized (mSyncStartMsgQueueList) 
		{
			Iterator<XDSQueueData> it = mSyncStartMsgQueueList.iterator();
			b_next = it.hasNext();	
		}
		return b_next;
	}
	
	public static XDSQueueData xdsPollQueueData()
	{
		XDSQueueData QueueData = null;
		// Removes and returns the head of the queue, or null when the queue is empty.
		synchronized (mSyncStartMsgQueueList) 
		{
			QueueData = mSyncStartMsgQueueList.poll();
		}
		return  QueueData;
	}
	
	public static void xdsSyncCancel(String szAccName,List<Integer> CategoriesList)
	{
		// Matches a queued request by account name and an equal category list, meaning the same
		// elements in the same order. Only the first match is removed, and the method returns.
		synchronized (mSyncStartMsgQueueList) 
		{
			for (int i = 0; i < mSyncStartMsgQueueList.size(); i++) 
			{			
				XDSQueueData	QueueData = mSyncStartMsgQueueList.get(i);
				if(QueueData!=null)
				{
					if(QueueData.mProfileName.equals(szAccName) && 
						QueueData.mCategoriesList.equals(CategoriesList))
					{
						mSyncStartMsgQueueList.remove(i);			
						return;
					}
				}
			}
		}
		
		// With no queued match, aborts the running sync instead. It flags a stop first, then sends
		// message 7 with abort code 251 marked as a user request.
		if(XDSAgent.xdsInSyncMode())
		{
			XDSAgent.xdsSetIsStopping(true);
			xdsSendMessage(7, xdsCreateAbortMessage(251, 1), null);
		}
	}	
	
	public static void xdsSetSyncActiveData(XDSQueueData SyncActiveData)
	{
		mSyncActiveData = SyncActiveData;
	} 
	
	public static XDSQueueData xdsGetSyncActiveData()
	{
        return (mSyncActiveData);
    }
	public static void xdsSetSyncActiveDataResultError()
	{
		// Counts the failure as an auth exception in the SyncResult stats. Nothing happens when
		// there is no active result.
		if(mSyncActiveData != null && mSyncActiveData.mSyncResult != null)
		{
			mSyncActiveData.mSyncResult.stats.numAuthExceptions +=1;
		}
		
	}
		
}
