/*
 * The agent's task: a worker thread with its own Looper that runs a sync session message by
 * message (names in XDSMsg.xdsGetMsgString). Connect takes the next queued request and opens the
 * transport; XTPAdapter answers with start, continue, connect-fail or abort; push notifications
 * (message 20) are parsed here and queue a call-log sync.
 */
package com.fenneren.ds.agent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenneren.ds.XDSApplication;
import com.fenneren.ds.core.XDSMsg;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.noti.XNOTI;
import com.fenneren.ds.noti.XNOTIAdapter;
import com.fenneren.ds.noti.XNOTIHandler;
import com.fenneren.ds.noti.XNOTIMessage;

/**
 * The constructor only starts the thread, and hTask is assigned on that thread, so it stays null
 * until run() has reached the handler.
 */
public class XDSTask implements Runnable {
	public static Handler hTask = null;
	public XDSAgent m_agent = null;

	public XDSTask() {
		new Thread(this).start();
	}

	public void run() {
		Looper.prepare();

		// Created after Looper.prepare, so this handler serves this thread's queue; every
		// message's obj must be an XDSMsgItem.
		hTask = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				xdsTaskHandler((XDSMsg.XDSMsgItem) msg.obj);
			}
		};

		Looper.loop();
	}

	/**
	 * Every case from 3 to 8 uses m_agent, so it must be set before those messages arrive; only 20
	 * and unknown types run without it.
	 */
	private void xdsTaskHandler(XDSMsg.XDSMsgItem item) {
		if (item == null) {
			return;
		}
		XDSDebug.XDS_DEBUG(XDSMsg.xdsGetMsgString(item.type));

		switch (item.type) {
			case 3:
				xdsConnect();
				break;
			case 4:
				// Message 4 (connect failed) reopens the transport while the agent still allows a
				// retry; otherwise the session aborts with 192.
				if (m_agent.xdsIsRetryConnect()) {
					m_agent.ghttpAdapter.xtpTpOpen();
				} else {
					xdsAbort(192);
				}
				break;
			case 5:
				if (m_agent.xdsInitSync(XDB.xdbGetCurrentProfileInfo()) < 0) {
					xdsAbort(192);
				}
				break;
			case 6:
				xdsContinue();
				break;
			case 7:
				xdsAbort(((XDSMsg.XDSAbortMsgParam) item.param.param).abortCode);
				break;
			case 8:
				m_agent.xdsExitSync();
				m_agent.ghttpAdapter.xtpTpClose();
				break;
			case 20:
				xdsPushNotification((XNOTIMessage) item.param.param);
				break;
			default:
				break;
		}
	}

	/**
	 * An empty queue clears the sync-start flag and opens nothing; otherwise the request becomes
	 * the active one, its profile is selected when the name is found (else the current profile
	 * stays), results are reset, and the transport is initialised before it is opened.
	 */
	private void xdsConnect() {
		XDSMsg.XDSQueueData queueData = XDSMsg.xdsPollQueueData();
		if (queueData == null) {
			XDSAgent.xdsSetSyncStart(false);
			return;
		}
		XDSMsg.xdsSetSyncActiveData(queueData);

		int nIndex = XDB.xdbGetProfileIndex(queueData.mProfileName);
		if (nIndex >= 0) {
			XDB.xdbSetActivedProfileIndex(nIndex);
		}
		XDB.xdbInitSyncResultValues();
		m_agent.xdsSetSyncMode(true);
		m_agent.ghttpAdapter.xtpTpInit();
		m_agent.ghttpAdapter.xtpTpOpen();
	}

	/**
	 * A result of 1 queues message 8 to finish the session; -2 marks the active request as failed
	 * and aborts with 247; any other negative aborts with 192; 0 or another positive waits for the
	 * next message.
	 */
	private void xdsContinue() {
		int ret = m_agent.xdsDoSync();
		if (ret == 1) {
			XDSMsg.xdsSendMessage(8, null, null);
		} else if (ret == -2) {
			XDSMsg.xdsSetSyncActiveDataResultError();
			xdsAbort(247);
		} else if (ret < 0) {
			xdsAbort(192);
		}
	}

	private void xdsAbort(int abortCode) {
		m_agent.xdsAbortSync(abortCode);
		m_agent.ghttpAdapter.xtpTpClose();
	}

	/**
	 * An IP push arrives with pBody set; a WAP push carries only pData, so its body is copied out
	 * from the header's nBodyPos to dataSize.
	 */
	private void xdsPushNotification(XNOTIMessage ptNoti) {
		byte[] body = ptNoti.pBody;
		int bodySize = ptNoti.bodySize;
		if (body == null) {
			int nBodyPos = XNOTIHandler.xnotiPushHdrParsingWSPHeader(ptNoti.pData, ptNoti.dataSize).tWapPushInfo.nBodyPos;
			bodySize = ptNoti.dataSize - nBodyPos;
			body = new byte[bodySize];
			System.arraycopy(ptNoti.pData, nBodyPos, body, 0, bodySize);
		}

		XNOTI noti = XNOTIHandler.xnotiPushHdrParsingNotiMessage(body, bodySize);
		if (noti == null) {
			XDSDebug.XDS_DEBUG_EXCEPTION("notification refused");
			return;
		}
		// Only when both header and body are accepted is the ui-mode applied and message 0 sent,
		// the same message the test menu sends to start a sync.
		if (XNOTIAdapter.xnotiPushAdpNotiHeaderMessage(noti.triggerHeader)
				&& XNOTIAdapter.xnotiPushAdpNotiBodyMessage(noti.triggerBody)) {
			XNOTIAdapter.xnotiPushAdpNotiMessageUiMode(noti.triggerHeader.uiMode);
			XDSApplication.xdsSendMsgToHandler(0, null, null);
		}
	}
}
