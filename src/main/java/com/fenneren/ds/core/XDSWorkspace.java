/*
 * Holds the state of one sync session: credentials and nonce, server address parts, URIs, message
 * and command counters, parser and encoder, send and receive buffers, and lists of actions and
 * status. As commands are sent, xdsCreateAction records each one under the current message and
 * command IDs; replies are matched back with xdsFindAction and dropped with xdsRemoveAction. The
 * large-object lists and object size limits are set only when the adapter reports large-object
 * support. xdsDSFreeWorkSpace drops the buffers and lists, after which the list methods cannot be
 * used.
 */
package com.fenneren.ds.core;

import android.text.TextUtils;

import com.fenneren.ds.adapter.XDSAgentAdapter;
import com.fenneren.ds.agent.XDSAgent;
import com.fenneren.ds.db.XDSProfile;

/**
 * 同步过程中涉及到的所有数据的有效载体
 *
 */
public class XDSWorkspace {

    public XDSAgent m_agent;

    // nounce data
    public String m_userID;
    public String m_password;
    public String nextnonce;

    public String protocol;
    public String hostname;
    public String path;

    public String sourceURI;
    public String targetURI;

    public String sessionID;
    public String msgRef;

    public int m_authState;

    public int m_cmdSyncState;
    public int m_DevDatastoreCheck;
    public int m_cmdAlertState;

    public XDSLinkedList m_dbInfoList; // to init local db list
    public XDSLinkedList m_actionList; // to keep current status
    public XDSLinkedList m_statusList; // to get status

    public XDSParser _p;
    public XDSEncoder _e;

    public int m_serverType;
    public int m_port;

    public XDS.XDSSyncHeader m_syncHeader;

    public boolean m_hasMultiMessage; //是否是多消息模式?

    /* 同步接收大对象数据处理*/
    public static class LargeObject_Receive_t {
        public String guid;     //对象guid
        public String metaType; //对象metaType
        public int totalsize;   //对象总大小
        public int offset;      //对象数据偏移量
        public char[] data = null;  //对象数据
        public int pos;
        public boolean bReceiving = false;

        public char[] writeBuf;  //写缓冲
        public int writeBufLen;
        public int writeBufOffset;  //写缓冲偏移量
    }

    /* 同步发送大对象数据处理*/
    public static class LargeObject_Send_t {
        public char[] data = null;
        public int size = 0;
        public int pos;
        public boolean bSending = false;
    }

    public LargeObject_Receive_t ReceiveLargeObject;
    public LargeObject_Send_t SendLargeObject;

    public int m_appId;
    public int m_credType;  // authCredFormat

    public boolean m_bHeaderNoResp; // Header has NORESP attribute

    public long m_msgID;
    public int m_cmdID;

    public int m_SyncFinish;
    public int m_nDeleteAllTimeoutCounter;

    public XDSLinkedList m_ItemAddList;
    public XDSLinkedList m_ItemReplaceList;
    public XDSLinkedList m_ItemDeleteList;
    public XDSLinkedList m_AlertList;

    public long m_maxMsgSize;
    public long m_maxObjSize;

    public long m_serverMaxMsgSize;
    public long m_serverMaxObjSize;

    public XDS.XDSResults m_results;

    public boolean m_inAtomicCmd;
    public boolean m_inSyncCmd;

    public XDSProfile.XDSSyncDBInfo_t m_dbInfo;
    public XDS.XDSAction_t m_recentAction;

    public int m_nIsSyncProfileIndex;

    public Object m_userInfo;
    public int m_state;

    public XDSByteBuffer m_bufRecv;
    public XDSByteBuffer m_bufSend;

    public XDSWorkspace(XDSAgent ctx) {
        m_agent = ctx;

        m_userID = "";
        m_password = "";
        nextnonce = "";
        protocol = "";
        hostname = "";
        path = "";
        sourceURI = "";
        targetURI = "";
        sessionID = "";
        msgRef = "";

        // Authentication state starts at -1, while the three command states below start at 1.
        m_authState = -1;

        m_cmdSyncState = 1;
        m_DevDatastoreCheck = 1;
        m_cmdAlertState = 1;

        m_dbInfoList = new XDSLinkedList();
        m_actionList = new XDSLinkedList();
        m_statusList = new XDSLinkedList();

        ReceiveLargeObject = new LargeObject_Receive_t();
        SendLargeObject = new LargeObject_Send_t();

        // Without large-object support these four lists stay null, so code that reads them must
        // make the same check first.
        if(XDSAgentAdapter.xdsGetSupportLargeObject()){
            m_ItemAddList = new XDSLinkedList();
            m_ItemReplaceList = new XDSLinkedList();
            m_ItemDeleteList = new XDSLinkedList();
            m_AlertList = new XDSLinkedList();
        }


        m_results = null;

        m_inAtomicCmd = false;
        m_inSyncCmd = false;

        m_nIsSyncProfileIndex = 0;

        m_bufRecv = new XDSByteBuffer();
        m_bufSend = new XDSByteBuffer();

        // Client to Server
        m_maxMsgSize = 5120L;

        // Without large-object support, both object size limits and the server message limit stay
        // 0 as field defaults; only the client message limit above is always set.
        if(XDSAgentAdapter.xdsGetSupportLargeObject()){
            m_maxObjSize = 1048576L;

            // Server to Client
            m_serverMaxMsgSize = 5120L;
            m_serverMaxObjSize = 1048576L;
        }

    }

    //USER API
    // free result object list
    public void xdsDSFreeWorkSpace() {
        // Only drops references; any later xdsFindAction or xdsCreateAction would reach the null
        // action list, so this must be the last use of the workspace.
        m_statusList = null;
        m_actionList = null;
        m_dbInfoList = null;
        m_results = null;
        m_syncHeader = null;
        m_bufRecv = null;
        m_bufSend = null;

        m_ItemAddList = null;
        m_ItemReplaceList = null;
        m_ItemDeleteList = null;
        m_AlertList = null;
    }

    // status found
    public XDS.XDSAction_t xdsFindAction(int msgRef, int cmdRef, String sCmd) {
        XDS.XDSAction_t pAction = null;

        // find command from the list
        m_actionList.xdsSetCurrentObject(0);
        pAction = (XDS.XDSAction_t) m_actionList.xdsGetNextObject();
        while (pAction != null) {
            // Matches on message and command reference only and returns the first hit; msgRef 2
            // with cmdRef 4 finds the action created while m_msgID was 2 and m_cmdID was 5.
            if ((pAction.msgID == msgRef) && (pAction.cmdID == cmdRef)) {
                return pAction;
            }
            pAction = (XDS.XDSAction_t) m_actionList.xdsGetNextObject();
        }

        return null;
    }

    // delete status
    public static void xdsRemoveAction(XDSWorkspace pWs, XDS.XDSAction_t pAction) {
        XDSLinkedList pList = null;

        pList = pWs.m_actionList;

        if (pAction != null) {

            // find object in list, delete it
            pList.xdsSetCurrentObject(0);

            XDS.XDSAction_t pObj = null;
            pObj = (XDS.XDSAction_t) pList.xdsGetNextObject();

            while (pObj != null) {
                // Compares by identity, so only the exact stored object is removed, taken as the
                // entry the cursor just returned; a null or absent action leaves the list
                // unchanged.
                if (pObj == pAction) {
                    pList.xdsRemovePreviousObject();
                    break;
                }
                pObj = (XDS.XDSAction_t) pList.xdsGetNextObject();
            }
        }
    }

    // MAP
    public static void xdsCreateMap(XDSProfile.XDSSyncDBInfo_t pDBInfo, String luid, String guid) {
        XDS.XDSMapItem_t pMap = null;

        // A map item is built only when both IDs are non-empty.
        if (! TextUtils.isEmpty(luid) && ! TextUtils.isEmpty(guid)) {
            pMap = new XDS.XDSMapItem_t();
            pMap.luid = luid;
            pMap.guid = guid;
        }

        pDBInfo.mapList.xdsAddObjectAtLast(pMap);
    }

    // Action
    public static XDS.XDSAction_t xdsCreateAction(XDSWorkspace pWs, String sCmd, boolean needSourceList) {
        XDS.XDSAction_t action = new XDS.XDSAction_t();
        action.msgID = pWs.m_msgID;
        // Stores one less than m_cmdID; with m_cmdID at 5 the action is keyed to command 4, which
        // is the cmdRef xdsFindAction must be given.
        action.cmdID = pWs.m_cmdID - 1;
        action.cmdName = sCmd;
        action.dbInfo = null;

        // Actions without a source list keep null, so readers of sourceList must check for it.
        if (needSourceList){
            action.sourceList = new XDSLinkedList();
        }else{
            action.sourceList = null;
        }

        pWs.m_actionList.xdsAddObjectAtLast(action);
        // Also becomes the most recent action, replacing any earlier one.
        pWs.m_recentAction = action;

        return action;
    }
}
