/*
 * Builds the command objects for one SyncML session: the message header with credentials,
 * device-info Get/Put/Results, Alert, Sync, Add/Replace/Delete, Map and Status, plus the item
 * records built from received Add and Replace items. Every command takes its ID from the workspace
 * counter, and most also register an action on the workspace so later steps can relate replies to
 * what was sent. Item bodies are not stored on the commands; xdsBuildAndEncodeItemList and
 * xdsBuildAndEncodeMapItemCommand write them straight into the workspace encoder. The encoder size
 * is checked against a 5120-unit message budget, and items that do not fit are split as large
 * objects or left for the next message. The split state lives in ws.SendLargeObject and carries
 * over between calls.
 */
package com.fenneren.ds.agent;

import android.text.TextUtils;

import com.fenneren.ds.adapter.XDSAgentAdapter;
import com.fenneren.ds.core.XDS;
import com.fenneren.ds.core.XDSAuth;
import com.fenneren.ds.core.XDSBase64;
import com.fenneren.ds.core.XDSByteBuffer;
import com.fenneren.ds.core.XDSEncoder;
import com.fenneren.ds.core.XDSLib;
import com.fenneren.ds.core.XDSLinkedList;
import com.fenneren.ds.core.XDSList;
import com.fenneren.ds.core.XDSMD5;
import com.fenneren.ds.core.XDSWorkspace;
import com.fenneren.ds.db.XDBProfileInfo;
import com.fenneren.ds.db.XDSProfile;

import java.nio.charset.StandardCharsets;

public class  XDSBuildCmd
{
    /**
     * Set only by xdsBCmdSetDevinf in this class; each call replaces the previous value, and being
     * static it is shared by every workspace.
     */
    public static XDS.XDSDevInf				g_pDevinfOfServer = null;
    public static XDS.XDSProperty				g_pProperty = null;
    public static XDSLinkedList				g_pList_FilterQuery = null;

    /**
     * Post-increment: the caller gets the current value and the workspace moves on by one, so if
     * m_cmdID is 5 this returns 5 and leaves 6 for the next command.
     */
    public static int xdsGetCmdID(XDSWorkspace ws)
    {
        return (ws.m_cmdID++);
    }

    public static void xdsParseTargetURI(XDSWorkspace ws)
    {
        String target = ws.targetURI;
        int pos = -1;

		ws.path = "";

        // The three characters of "://" are skipped with pos+3, so the remainder starts at the
        // host.
        if (( pos = target.indexOf("://")) != -1)
        {
            ws.protocol = target.substring(0, pos);
            target = target.substring(pos+3);
        }

        if ((pos = target.indexOf('/')) != -1)
        {
            String tmp = "";

            tmp = target.substring(0, pos);

            int idx = -1;
            if ((idx = tmp.indexOf(':')) != -1)
            {
                ws.hostname = tmp.substring(0, idx);
                // A non-numeric port text makes Integer.parseInt throw NumberFormatException,
                // which is not caught here.
                ws.m_port = Integer.parseInt(tmp.substring(idx + 1));
            }

            ws.path = target.substring(pos);
        }
        else
        {
            // Without a slash the whole remainder, including any ":port", becomes the hostname,
            // and m_port keeps its earlier value.
            ws.hostname = target;
        }
    }

    //크리덴셜 데이터를 만들어낸다.
    public static String xdsCreateCredData(int credType, Object userInfo, String userID, String password, String nextnonce)
    {
        String ret = null;

        switch (credType)
        {
            case 0:
                String buf = userID + ":" + password;
                ret = new String(XDSBase64.encode(buf.getBytes()));

                XDSDebug.XDS_DEBUG_PRIVATE(String.format("userName[%s]", userID));
                break;

            case 1:
                XDSMD5 md5 = new XDSMD5();
                byte[] md5digest = md5.xdsComputeMD5Credentials(userID, password, nextnonce.getBytes(StandardCharsets.ISO_8859_1));

                ret = new String(md5digest);
                XDSDebug.XDS_DEBUG("FIXME:MD5 Auth");
                break;

            default:
                XDSDebug.XDS_DEBUG("Not Support Auth Type");
                ret = null;
                break;
        }

        return ret;
    }

    /**
     * Creates the header only on the first call for a workspace and afterwards only refreshes its
     * message ID and, when the workspace's target URI has changed (a server RespURI), its target,
     * so values such as version, session ID and max sizes are fixed at the first message. The
     * target URI is first built from the parsed parts. Credentials are attached on every call
     * unless m_authState is 1.
     */
    public static void xdsBuildSyncHeader(XDSWorkspace ws)
    {
        XDS.XDSSyncHeader sh = null;

        XDS.XDSAction_t action = XDSWorkspace.xdsCreateAction(ws, "SyncHdr", false);
        // The header action always uses command ID 0 and does not draw from the counter, so
        // numbering of real commands is not shifted.
        action.cmdID = 0;
        XDSDebug.XDS_DEBUG("build synchdr cmd");

        if(ws.m_syncHeader == null)
        {
            ws.m_syncHeader = new XDS.XDSSyncHeader();
            sh = ws.m_syncHeader;

            ws.targetURI = "";
            if (!TextUtils.isEmpty(ws.protocol))
            {
                if (ws.protocol.equals("wap")) ws.protocol = "http";
                ws.targetURI = ws.protocol;
                ws.targetURI += "://";
            }

            ws.targetURI += ws.hostname;

            if (ws.m_port != 0)
            {
                if (( ws.protocol.equals("http")) && ws.m_port != 80)
                    ws.targetURI += String.format(":%d", ws.m_port);
                else if (( ws.protocol.equals("https")) && ws.m_port != 443 )
                    ws.targetURI += String.format( ":%d", ws.m_port);
            }

            if (!TextUtils.isEmpty(ws.path))
                ws.targetURI += ws.path;

            // A DS version of 0 selects SyncML 1.1; every other value selects 1.2. The Get, Put
            // and Results builders use the same test to choose "./devinf11" or "./devinf12".
            if (XDSAgentAdapter.xdsGetDSVersion() == 0)
            {
                sh.verdtd = "1.1";
                sh.verproto = "SyncML/1.1";
            }
            else
            {
                sh.verdtd = "1.2";
                sh.verproto = "SyncML/1.2";
            }

            sh.sessionid = ws.sessionID;
            sh.msgid = (int)ws.m_msgID;

            sh.source = ws.sourceURI;

            sh.target = new XDS.XDSTarget();
            sh.target.pLocURI = ws.targetURI;

            sh.locname = ws.m_userID;

            XDS.XDSMeta meta = new XDS.XDSMeta();
            meta.maxmsgsize = (int)ws.m_maxMsgSize;

			// The maximum object size goes into the header only when large objects are supported,
			// matching the split logic in xdsMakeSendItemData.
			if (XDSAgentAdapter.xdsGetSupportLargeObject())
				meta.maxobjsize = ws.m_maxObjSize;

            sh.meta = meta;
        }
        else
        {
            sh = ws.m_syncHeader;
            sh.msgid = (int)ws.m_msgID;

            if(TextUtils.isEmpty(ws.targetURI)) ws.targetURI = "";
            if (!ws.targetURI.equals(sh.target.pLocURI))
            {
                sh.target.pLocURI = ws.targetURI;
                xdsParseTargetURI(ws);
            }
        }

        XDSDebug.XDS_DEBUG_PRIVATE("targetURI : " + ws.targetURI);

        // m_userID and m_password must be non-null here, and m_userInfo must be an XDBProfileInfo,
        // or the cast throws ClassCastException.
        if (ws.m_authState != 1)
        {
            if (ws.m_userID.length() > 0 && ws.m_password.length() > 0)
            {
                XDS.XDSCred cred = new XDS.XDSCred();
                XDS.XDSMeta meta = new XDS.XDSMeta();

                meta.type = XDSAuth.xdsCredType2String(ws.m_credType);
                meta.format = "b64";

                cred.meta = meta;

                XDSDebug.XDS_DEBUG_PRIVATE(String.format("userID[%s]", ws.m_userID));

				if (!TextUtils.isEmpty(((XDBProfileInfo)ws.m_userInfo).NextNonce))
                {
                    XDSDebug.XDS_DEBUG_PRIVATE("nonce : " + ((XDBProfileInfo)ws.m_userInfo).NextNonce);
                }

                // The nonce comes from the profile's NextNonce, so MD5 credentials depend on what
                // the profile holds when the header is built.
                cred.data = xdsCreateCredData(ws.m_credType, ws.m_userInfo, ws.m_userID, ws.m_password, ((XDBProfileInfo)ws.m_userInfo).NextNonce);
                sh.cred = cred;
            }
            else
                sh.cred = null;
        }
        else
            sh.cred = null;
    }

    //만들어진 명령을 반환
    public static XDS.XDSGet xdsBuildGetCommand(XDSWorkspace ws)
    {
        XDS.XDSGet get = new XDS.XDSGet();
        XDS.XDSMeta meta = new XDS.XDSMeta();
        XDS.XDSItem item = new XDS.XDSItem();

        XDSDebug.XDS_DEBUG("build get cmd");

        get.cmdid = xdsGetCmdID(ws);

        meta.type = "application/vnd.syncml-devinf+wbxml";
        get.meta = meta;

        if (XDSAgentAdapter.xdsGetDSVersion() == 0)
            item.target.pLocURI = "./devinf11";
        else
            item.target.pLocURI = "./devinf12";

        get.itemlist = new XDSList(item);

        XDSWorkspace.xdsCreateAction(ws, "Get", false);

        return get;
    }

    //디바이스 정보를 Put 명령으로 보낸다.
    public static XDS.XDSPut xdsBuildPutCommand(XDSWorkspace ws, XDSDeviceInfo dev)
    {
        XDS.XDSPut put = new XDS.XDSPut();
        XDS.XDSMeta meta = new XDS.XDSMeta();
        XDS.XDSItem item = new XDS.XDSItem();
        XDS.XDSPcdata pcdata = new XDS.XDSPcdata();

        XDSDebug.XDS_DEBUG("build put cmd");

        put.cmdid = xdsGetCmdID(ws);

        meta.type = "application/vnd.syncml-devinf+wbxml";
        put.meta = meta;

        if (XDSAgentAdapter.xdsGetDSVersion() == 0)
            item.source = "./devinf11";
        else
            item.source = "./devinf12";

        XDSByteBuffer odata = XDSEncoder.xdsEncDevinf2Opaque(dev);

        // Type 1 marks the pcdata as opaque bytes, matching the WBXML output of
        // xdsEncDevinf2Opaque.
        pcdata.type = 1;
        if (odata != null)
        {
            pcdata.size = odata.length();
            pcdata.data = odata.toCharArray();
        }

        item.data = pcdata;
        put.itemlist = new XDSList(item);

        XDSWorkspace.xdsCreateAction(ws, "Put", false);

        return put;
    }

    //디바이스 정보를 Results 명령으로 응답한다.
    public static XDS.XDSResults xdsBuildResultsCommand(XDSWorkspace ws, String cmdRef, XDSDeviceInfo dev)
    {
        XDS.XDSResults results = new XDS.XDSResults();
        XDS.XDSMeta meta = new XDS.XDSMeta();
        XDS.XDSItem item = new XDS.XDSItem();
        XDS.XDSPcdata pcdata = new XDS.XDSPcdata();

        XDSDebug.XDS_DEBUG("build result cmd.");

        results.cmdid = xdsGetCmdID(ws);
        results.msgref = ws.msgRef;
        results.cmdref = cmdRef;

        meta.type = "application/vnd.syncml-devinf+wbxml";
        results.meta = meta;

        if (XDSAgentAdapter.xdsGetDSVersion() == 0)
            item.source = "./devinf11";
        else
            item.source = "./devinf12";

        XDSByteBuffer odata = XDSEncoder.xdsEncDevinf2Opaque(dev);

        pcdata.type = 1;
        if (odata != null)
        {
            pcdata.size = odata.length();
            pcdata.data = odata.toCharArray();
        }

        item.data = pcdata;
        results.itemlist = new XDSList(item);

        XDSWorkspace.xdsCreateAction(ws, "Results", false);

        return results;
    }

    /**
     * In multi-message mode the alert carries only code "222" and no item. Otherwise db.syncType
     * is mapped to an alert code, and values not listed fall back to "201", the same as type 1.
     * The item carries the database target and source, the anchors and optional credentials.
     */
    public static XDS.XDSAlert xdsBuildAlertCommand(XDSWorkspace ws, XDSProfile.XDSSyncDBInfo_t db)
    {
        XDS.XDSAlert cmd = new XDS.XDSAlert();
        XDS.XDSItem item = null;
        XDS.XDSMeta meta = null;

        XDSDebug.XDS_DEBUG("build alert cmd.");

        cmd.cmdid = xdsGetCmdID(ws);

        if (ws.m_hasMultiMessage) // multimessage 모드일때
        {
            //MultiMessage모드일 경우에는 AlertCode가 222이고 item명세항목이 없다.
            cmd.data = "222";

            // Clearing the flag here makes the next call for this workspace build a normal alert.
            ws.m_hasMultiMessage = false;

            XDSWorkspace.xdsCreateAction(ws, "Alert", true);
        }
        else // multimessage 모드가 아닐때
        {
            switch (db.syncType)
            {
                case 1:
                    cmd.data = "201";
                    break;
                case 2:
                    cmd.data = "200";
                    break;
                case 3:
                    cmd.data = "202";
                    break;
                case 4:
                    cmd.data = "204";
                    break;
                case 5:
                    cmd.data = "205";
                    break;
                case 6:
                    cmd.data = "203";
                    break;
                case 8:
                    cmd.data = "224";
                    break;

                case 9:
                    cmd.data = "225";
                    break;
                default:
                    cmd.data = "201";
                    break;
            }

            item = new XDS.XDSItem();
            meta = new XDS.XDSMeta();
            XDS.XDSMetinfAnchor anchor = new XDS.XDSMetinfAnchor();

            item.target = new XDS.XDSTarget();
            item.target.pLocURI = db.target;
            item.source = db.source;

            // Sync types 1, 5 and 6 always send the all-zero last anchor and ignore the stored
            // one. Other types send db.lastAnchor, or the zero anchor when none is stored.
            switch (db.syncType)
            {
                case 1:
                case 5:
                case 6:
                    anchor.last = "00000000T000000Z";
                    break;
                default:
                    anchor.last = db.lastAnchor;
                    if (TextUtils.isEmpty(anchor.last))
                        anchor.last = "00000000T000000Z";
                    break;
            }
            // The new next anchor is written back to db, so the value sent here is also kept on
            // the database record.
            db.nextAnchor = XDSLib.xdsGetCurrentGlobalTime();
            anchor.next = db.nextAnchor;
            meta.anchor = anchor;

            // The credential meta type uses ws.m_credType, while the credential data is built with
            // db.credType and db's own user, password and nonce.
            if (!TextUtils.isEmpty(db.userID) && !TextUtils.isEmpty(db.password))
            {
                XDS.XDSCred cred = new XDS.XDSCred();
                XDS.XDSMeta cred_meta = new XDS.XDSMeta();

                cred_meta.type = XDSAuth.xdsCredType2String(ws.m_credType);
                cred_meta.format = "b64";

                cred.meta = cred_meta;
                cred.data = xdsCreateCredData(db.credType, ws.m_userInfo, db.userID, db.password, db.nextnonce);
                cmd.cred = cred;
            }
            else
                cmd.cred = null;

            item.meta = meta;
            cmd.itemlist = new XDSList(item);

            XDSWorkspace.xdsCreateAction(ws, "Alert", true);
        }

        return cmd;
    }

    /**
     * Only sync types 8 and 9 set an alert code ("224" and "225"); any other value leaves cmd.data
     * at its default. Unlike xdsBuildAlertCommand, the item uses the workspace URIs and has no
     * anchors or credentials.
     */
    public static XDS.XDSAlert xdsBuildAlertSuspendResumeCommand(XDSWorkspace ws, int syncType)
    {
        XDS.XDSAlert cmd = new XDS.XDSAlert();
        XDS.XDSItem item = null;

        XDSDebug.XDS_DEBUG("build alert suspend resume cmd");

        cmd.cmdid = xdsGetCmdID(ws);

        switch(syncType)
        {
            case 8 : cmd.data = "224"; break;
            case 9 : cmd.data = "225"; break;
            default :
                break;
        }

        item = new XDS.XDSItem();
        item.target = new XDS.XDSTarget();
        item.target.pLocURI = ws.targetURI;
        item.source = ws.sourceURI;

        cmd.itemlist = new XDSList(item);

        XDSWorkspace.xdsCreateAction(ws, "Alert", true);

        return cmd;
    }

    /**
     * Returns null when dbInfo is null or already marked sent; this method does not set isSent.
     * NumberOfChanges is the sum of the three pending counts, for example 3 adds, 2 replaces and 1
     * delete give 6.
     */
    public static XDS.XDSSync xdsBuildSyncCommand(XDSWorkspace ws, XDSProfile.XDSSyncDBInfo_t dbInfo)
    {
        XDS.XDSSync sync = null;
        if ((dbInfo != null) && (!dbInfo.isSent))
        {
            XDSDebug.XDS_DEBUG("build sync cmd");

            sync = new XDS.XDSSync();

            sync.target = new XDS.XDSTarget();

            sync.cmdid = xdsGetCmdID(ws);

            sync.target.pLocURI = dbInfo.target;
            sync.source = dbInfo.source;

			int nNumOfChange = 0;

            if (dbInfo != null)
                nNumOfChange = dbInfo.addListCount + dbInfo.replaceListCount + dbInfo.deleteListCount;

            sync.numofchanges = nNumOfChange;

            XDSWorkspace.xdsCreateAction(ws, "Sync", false);
        }
        return sync;
    }

    /**
     * Encodes pending items of one type from the update adapter into the current message until the
     * encoder is near 5120, the item cap is reached, the list runs out or the agent is stopping.
     * Returns true when items remain for another message. updateListCount is decremented per item
     * taken and restored, with the adapter cursor stepped back, when an item has to be sent again.
     * Encoded LUIDs are added to the current action's sourceList and counted into pItemCount.
     */
    public static boolean xdsBuildAndEncodeItemList(XDSWorkspace ws, XDSProfile.XDSSyncDBInfo_t dbInfo, XDSDebug.xdsRefInt updateListCount, int ItemType, XDSDebug.xdsRefInt pItemCount)
    {
        boolean ret = false;
        int itemCount = 0;
        long nBufferSize = 0;

        XDSLinkedList sourceList = ws.m_recentAction.sourceList;

        XDSWorkspace.LargeObject_Send_t SendLO = ws.SendLargeObject;
        XDS.XDSItem xds_item = null;
		XDBProfileInfo profileInfo = (XDBProfileInfo)ws.m_userInfo;
        XDSDebug.XDS_DEBUG("ws.m_serverType : " + ws.m_serverType);
        // One XDSItem and one Item_t are reused for every pass of the loop, so each pass
        // overwrites source, data and meta before encoding.
        xds_item = new XDS.XDSItem();

        XDS.XDSMeta meta = new XDS.XDSMeta();
        XDS.Item_t item = new XDS.Item_t();
        XDSDebug.XDS_DEBUG("ItemType : " + ItemType);

        if (ItemType == 1 || ItemType == 2)
        {
            item.mimeType = dbInfo.txPref;
            xds_item.data = new XDS.XDSPcdata();
            xds_item.data.size = 0;
            xds_item.data.type = 1;
        }

        if (XDSAgentAdapter.xdsGetSupportLargeObject())
        {
            while (updateListCount.val > 0)
            {				
                if (XDSAgent.xdsGetIsStopping())
                {
                    break;
                }

                // 64 and 512 are kept free on top of the encoder size, so the loop stops once the
                // encoder holds 4544 or more, since 4544 + 576 = 5120.
                nBufferSize = XDSEncoder.xdsEncGetBufferSize(ws._e) + 64 + 512;
                if (nBufferSize >= 5120L)
                {				
                    ret = true;	// have more items
                    break;
                }

                // With multiple items per command the cap is 50 and reaching it returns true;
                // without them the loop stops after one item, and ret is not set by that stop.
                if ( XDSAgentAdapter.xdsGetSupportMultipleItems())
                {
                    if (itemCount >= 50)
                    {
                        ret = true;	// have more items
                        break;
                    }
                }
                else
                {
                    if (itemCount >= 1)
                        break;
                }

                XDSDebug.XDS_DEBUG("[xdsBuildAndEncodeItemList]Count : " + updateListCount.val);
                int retlo = 0;

                // The count is decremented before the fetch; an item skipped below for empty data
                // stays consumed and is not counted.
                if (updateListCount.val > 0) updateListCount.val--;

                // get next item in updated items list
                XDSUpdate.XDSUpdateItem nextItem = ws.m_agent.gUpdateAdapter.xdsGetNextUpdatedItem(dbInfo, ItemType, ws.m_serverType);
                if (nextItem == null)
                {
                    XDSDebug.XDS_DEBUG("nextItem is null");
                    break;
                }

                item.luid = String.valueOf(nextItem.luid);
                xds_item.source = item.luid;

                // get item details
                if (ItemType == 1 || ItemType == 2)
                {
                    ws.m_dbInfo = dbInfo;
                    if (meta != null)
                    {
                        meta.type = item.mimeType;
                        xds_item.meta = meta;
                    }

                    // While a large object is being sent, the next chunk comes from
                    // SendLargeObject, so fresh item data is fetched only when no split is in
                    // progress.
                    if (!ws.SendLargeObject.bSending)
                    {
                        // get item data
                        ws.m_agent.gUpdateAdapter.xdsGetItem(ws, item, nextItem);

                        if (item.datasize == 0)
                        {
                            XDSDebug.XDS_DEBUG(" xdsBuildAndEncodeItemList() return no data");
                            continue;
                        }
                        xds_item.data.data = item.data.toCharArray();
                        xds_item.data.size = item.datasize;
                    }

                    // check LargeObject
                    retlo = xdsMakeSendItemData(ws, xds_item);
                    XDSDebug.XDS_DEBUG("retlo : " + retlo);

                    if (retlo == 1)
                    {
                        XDSDebug.XDS_DEBUG("retlo == LARGE_OBJECT_START");


                        // On the first chunk the meta carries the full object size, for example
                        // "4000", so the receiver knows the total before the later chunks arrive.
                        String strTemp = String.valueOf(SendLO.size);
                        if (xds_item.meta == null)
                        {
                            if ( meta != null)
                            {
                                xds_item.meta = meta;
                            }
                            else
                            {
                                xds_item.meta = new XDS.XDSMeta();
                            }
                        }
                        xds_item.meta.size = strTemp;
                    }
                    else if (retlo == 3)
                    {
                        XDSDebug.XDS_DEBUG("retlo == LARGE_OBJECT_NEXT_MESSAGE");
                        updateListCount.val++;
                        ws.m_agent.gUpdateAdapter.xdsGetPrevUpdatedItem(dbInfo, ItemType);
                        ret = true;
                        break;
                    }
                }

                // LARGE_OBJECT_START or LARGE_OBJECT_CONTINUE
                if ((retlo == 1) || (retlo == 2))
                {
                    updateListCount.val++;
                    ws.m_agent.gUpdateAdapter.xdsGetPrevUpdatedItem(dbInfo, ItemType);
                    ret = true;
                }

                // encode this item
                ws._e.xdsEncAddItem(xds_item);

                if ((retlo == 1) || (retlo == 2))
                {
                    XDSDebug.XDS_DEBUG("break while. retlo == LARGE_OBJECT_START or LARGE_OBJECT_CONTINUE");
                    break;
                }

                // LARGE_OBJECT_END or LARGE_OBJECT_NOT
                if ((retlo == 4) || (retlo == 0))
                {
                    sourceList.xdsAddObjectAtLast(item.luid);
                    itemCount++;
                }
            }
        }

        else // non largeobject
        {
            while (updateListCount.val > 0)
            {
                if (XDSAgent.xdsGetIsStopping())
                {
                    break;
                }

                // Same message budget as the large-object branch, but an item that does not fit is
                // never split here; it is deferred whole.
                nBufferSize = XDSEncoder.xdsEncGetBufferSize(ws._e) + 64 + 512;
                if (nBufferSize >= 5120L)
                {
                    ret = true;
                    break;
                }

                if ( XDSAgentAdapter.xdsGetSupportMultipleItems())
                {
                    if (itemCount >= 50)
                    {
                        ret = true;	// have more items
                        break;
                    }
                }
                else
                {
                    if (itemCount >= 1)
                        break;
                }

                if (updateListCount.val > 0)  updateListCount.val--;

                XDSUpdate.XDSUpdateItem nextItem = ws.m_agent.gUpdateAdapter.xdsGetNextUpdatedItem(dbInfo, ItemType, ws.m_serverType);
                if (nextItem == null) break;

                item.luid = String.valueOf(nextItem.luid);

                if (xds_item != null)
                    xds_item.source = item.luid;
                else
                    XDSDebug.XDS_DEBUG("xds_item is null!!");

                if (ItemType == 1 || ItemType == 2)
                {
                    ws.m_dbInfo = dbInfo;

                    if (!ws.SendLargeObject.bSending)
                    {
                        //아이템 가져오기
                        ws.m_agent.gUpdateAdapter.xdsGetItem(ws, item, nextItem);

                        if (item.datasize == 0) continue;

                        if ((xds_item != null) && (xds_item.data != null))
                        {
                            xds_item.data.data = item.data.toCharArray();
                            xds_item.data.size = item.datasize;
                        }
                        else
                            XDSDebug.XDS_DEBUG("xds_item or xds_item.data is null!!");
                    }
                }

                // ItemType 4는 크기 검사 없이 인코딩한다.
                if ((ItemType != 4)  && (xds_item != null) && (XDSEncoder.xdsEncGetBufferSize(ws._e) + 64 + xds_item.data.size >= 5120L))
                {
                    updateListCount.val++;
                    ws.m_agent.gUpdateAdapter.xdsGetPrevUpdatedItem(dbInfo, ItemType);
                    ret = true;
                    break;
                }

                ws._e.xdsEncAddItem(xds_item);
                sourceList.xdsAddObjectAtLast(item.luid);
                itemCount++;
            }
        }

        // Adds to the caller's running total rather than replacing it, so several calls within one
        // message build up a single count.
        pItemCount.val = pItemCount.val + itemCount;

        // 보낸 항목에 대한 카운트 변수 업데이트.
        if (ItemType == 1)
        {
            switch(dbInfo.id)
            {
                case 0 :
                    profileInfo.CallLog_SyncInfo.P2SAddItem = profileInfo.CallLog_SyncInfo.P2SAddItem + itemCount;
                    XDSDebug.XDS_DEBUG("CallLog_SyncInfo.P2SAddItem : "+ profileInfo.CallLog_SyncInfo.P2SAddItem);
                    break;

                default :
                    XDSDebug.XDS_DEBUG("not support id");
                    break;
            }
        }
        else if (ItemType == 2)
        {
            XDSDebug.XDS_DEBUG("not support id");
        }
        else if (ItemType == 4)
        {
            XDSDebug.XDS_DEBUG("not support id");
        }

        // Clears the reused item's data and source so no item body or LUID from this call stays on
        // it after return.
        if (((ItemType == 1) || (ItemType == 2)) && (xds_item != null))
        {
            xds_item.data = null;
        }

        if (xds_item != null) xds_item.source = null;
        else XDSDebug.XDS_DEBUG("xds_item is null!!");

        return ret;
    }

    /**
     * Returns null when no adds are pending, so no empty Add is sent. The Add action stores dbInfo
     * so the pending items can be matched to their database; the items themselves are encoded
     * separately.
     */
    public static XDS.XDSAdd xdsBuildAddCommand(XDSWorkspace ws, XDSProfile.XDSSyncDBInfo_t dbInfo)
    {
        XDS.XDSAdd addCmd = null;

        if (dbInfo.addListCount == 0) return addCmd;

        XDSDebug.XDS_DEBUG("build add cmd");

        addCmd = new XDS.XDSAdd();
        XDS.XDSMeta meta = new XDS.XDSMeta();

        addCmd.cmdid = xdsGetCmdID(ws);

        meta.type = dbInfo.txPref;
        addCmd.meta = meta;

        XDS.XDSAction_t action = XDSWorkspace.xdsCreateAction(ws, "Add", true);

        //WARNING error 처리
        if (action == null) XDSDebug.XDS_DEBUG("WARNING!!! xdsCreateAction Failed");
        else action.dbInfo = dbInfo;

        return addCmd;
    }

    /**
     * Returns null when no replaces are pending. Field-level replace is marked only when both the
     * client and the server support it. Unlike Add, the action is used without a null check.
     */
    public static XDS.XDSReplace xdsBuildReplaceCommand(XDSWorkspace ws, XDSProfile.XDSSyncDBInfo_t dbInfo)
    {
        XDS.XDSReplace replaceCmd = null;

        if (dbInfo.replaceListCount == 0) return replaceCmd;

        XDSDebug.XDS_DEBUG("build replace cmd");

        replaceCmd = new XDS.XDSReplace();
        XDS.XDSMeta meta = new XDS.XDSMeta();

        replaceCmd.cmdid = xdsGetCmdID(ws);

        if (XDSAgentAdapter.xdsGetClientSupportFieldLevel() &&
                XDSAgentAdapter.xdsGetServerSupportFieldLevel())
        {
            meta.is_fieldlevel = true;
        }

        meta.type = dbInfo.txPref;
        replaceCmd.meta = meta;

        XDS.XDSAction_t action = XDSWorkspace.xdsCreateAction(ws, "Replace", true);

        action.dbInfo = dbInfo;

        return replaceCmd;
    }

    /**
     * Returns null when no deletes are pending; otherwise it registers a Delete action tied to
     * dbInfo, whose items are encoded separately.
     */
    public static XDS.XDSDelete xdsBuildDeleteCommand(XDSWorkspace workspace, XDSProfile.XDSSyncDBInfo_t dbInfo)
    {
        XDS.XDSDelete delete = null;

        if (dbInfo.deleteListCount == 0)
            return delete;

        XDSDebug.XDS_DEBUG("build delete cmd");

        delete = new XDS.XDSDelete();
        XDS.XDSMeta meta = new XDS.XDSMeta();

        delete.cmdid = xdsGetCmdID(workspace);

        meta.type = dbInfo.txPref;
        delete.meta = meta;

        XDSWorkspace.xdsCreateAction(workspace, "Delete", true).dbInfo = dbInfo;
        return delete;
    }

    /**
     * Returns null when the database has no map entries. The Map command carries only target and
     * source; the pairs are written by xdsBuildAndEncodeMapItemCommand.
     */
    public static XDS.XDSMap xdsBuildMapCommand(XDSWorkspace workspace, XDSProfile.XDSSyncDBInfo_t info_t)
    {
        XDS.XDSMap map = null;

        if (info_t.mapList.m_count == 0)
            return map;

        XDSDebug.XDS_DEBUG("build map cmd");

        map = new XDS.XDSMap();
        map.target = new XDS.XDSTarget();

        map.cmdid = xdsGetCmdID(workspace);
        map.target.pLocURI = info_t.target;
        map.source = info_t.source;

        XDSWorkspace.xdsCreateAction(workspace, "Map", false);

        return map;
    }

    /**
     * Empties dbInfo.mapList from the front and encodes each LUID-to-GUID pair, stopping when
     * removal from index 0 gives null. The list is left empty afterwards and false is always
     * returned.
     */
    public static boolean xdsBuildAndEncodeMapItemCommand(XDSWorkspace ws, XDSProfile.XDSSyncDBInfo_t dbInfo)
    {
        XDSEncoder e = ws._e;

        XDS.XDSMapITEM xds_mapItem = new XDS.XDSMapITEM();
        xds_mapItem.target = new XDS.XDSTarget();

        XDSLinkedList mapList = dbInfo.mapList;
        XDS.XDSMapItem_t mapItem = (XDS.XDSMapItem_t)mapList.xdsRemoveObjectAt(0l);

        for ( ; mapItem != null; mapItem = (XDS.XDSMapItem_t)mapList.xdsRemoveObjectAt(0l))
        {
            // The single map item object is overwritten on each pass, so each encode call gets the
            // current pair.
            xds_mapItem.source = mapItem.luid;
            xds_mapItem.target.pLocURI = mapItem.guid;

            e.xdsEncAddMapItem(xds_mapItem);
        }

        return false;
    }

    /**
     * msgref comes from the workspace and cmdref, cmd and data from the caller. No action is
     * registered, so status replies do not add entries to the action list.
     */
    public static XDS.XDSStatus xdsBuildStatusCommand(XDSWorkspace workspace, String cmdref, String cmd, String data)
    {
        XDS.XDSStatus status = new XDS.XDSStatus();

        XDSDebug.XDS_DEBUG("build status cmd : " + cmdref);

        status.cmdid = xdsGetCmdID(workspace);
        status.msgref = workspace.msgRef;
        status.cmdref = cmdref;
        status.cmd = cmd;
        status.data = data;

        return status;
    }

    /**
     * Adds one reference per call: a non-empty sourceRef wins, and targetRef is used only when
     * sourceRef is empty. The first reference creates the list and later ones are appended; a null
     * status is ignored.
     */
    public static void xdsAddRefToStatus(XDSWorkspace ws, XDS.XDSStatus status, String sourceRef, String targetRef)
    {
        if (!TextUtils.isEmpty(sourceRef)) // 결과 확인후
        {
            if (status != null)
            {
                if (status.sourceref == null)
                {
                    status.sourceref = new XDSList(sourceRef);
                }
                else
                    status.sourceref.xdsListAppend(sourceRef);
            }
        }
        else if (!TextUtils.isEmpty(targetRef))
        {
            if (status != null)
            {
                if (status.targetref == null)
                {
                    status.targetref = new XDSList(targetRef);
                }
                else
                    status.targetref.xdsListAppend(targetRef);
            }
        }
    }

    /**
     * Drops both reference lists so the status can be reused without old references.
     */
    public static void xdsRemoveRefOfStatus(XDSWorkspace ws, XDS.XDSStatus status)
    {
        if (status != null)
        {
            status.sourceref = null;
            status.targetref = null;
        }
    }

    /**
     * The target and source come from ws.m_dbInfo, which must already be set, for example by
     * xdsBuildAndEncodeItemList. The meta is attached only when given, and no action is registered
     * for this alert.
     */
    public static XDS.XDSAlert xdsBuildExtendAlertCommand(XDSWorkspace ws, XDS.XDSMeta meta, String data)
    {
        XDS.XDSItem	item = new XDS.XDSItem();
        XDS.XDSAlert AlertCmd = new XDS.XDSAlert();

        AlertCmd.cmdid = xdsGetCmdID(ws);
        AlertCmd.data = data;

        item.target = new XDS.XDSTarget();
        item.target.pLocURI = ws.m_dbInfo.target;
        item.source = ws.m_dbInfo.source;

        if ( meta != null)  item.meta = meta;

        AlertCmd.itemlist = new XDSList(item);

        return AlertCmd;
    }

    // retlo: 0 NOT, 1 START, 2 CONTINUE, 3 NEXT_MESSAGE, 4 END
    public static int xdsMakeSendItemData(XDSWorkspace workspace, XDS.XDSItem item)
    {
        int i;
        int retlo = 0;
        long nBufferSize = 0;
        long nFreesize = 0;

        XDSWorkspace.LargeObject_Send_t send_t = workspace.SendLargeObject;

        nBufferSize = 5120L - XDSEncoder.xdsEncGetBufferSize(workspace._e) - 64L;

        if (nBufferSize >= 0)
            nFreesize = nBufferSize;
        else
            nFreesize = 0;

        if (send_t.bSending)
        {
            // The remaining length decides between the last chunk, which clears bSending, and a
            // middle chunk, which sets moredata.
            int len = send_t.size - send_t.pos; // total 크기와 현재 pos의 차이.
            if (len <= nFreesize)
            {
                nFreesize = len;
                retlo = 4;
                send_t.bSending = false;
            }
            else
            {
                item.moredata = 1;
                retlo = 2;
            }

            XDSDebug.XDS_DEBUG("retlo : " + retlo);

            // A fresh buffer holds each chunk; because the free space is at most 5056, the chunk
            // fits in 5120 characters.
            item.data.data = new char[5120];
            item.data.size = (int)nFreesize;

            for (i = 0; i < nFreesize; i++)
                item.data.data[i] = send_t.data[send_t.pos + i];

            send_t.pos = (int)(send_t.pos + nFreesize);

            // After the last chunk the saved object and its offsets are cleared, so the next item
            // starts a new split.
            if (retlo == 4)
            {
                send_t.data = null;
                send_t.pos = 0;
                send_t.size = 0;
            }
        }
        else
        {
            if (nFreesize < item.data.size)
            {
                if (nFreesize < 1024L)
                {
                    XDSDebug.XDS_DEBUG("nFreesize < 1024 ");
                    retlo = 3;
                }
                else
                {
                    XDSDebug.XDS_DEBUG("nFreesize >= 1024 ");
                    // The original data array moves into send_t and the item gets a new buffer
                    // with the first chunk, so later chunks are read from send_t.data starting at
                    // pos.
                    send_t.pos = (int)nFreesize;
                    send_t.size = item.data.size;
                    send_t.bSending = true;

                    send_t.data = item.data.data;

                    item.data.data = new char[5120];

                    for (i = 0; i < nFreesize; i++)
                        item.data.data[i] = send_t.data[i];

                    item.data.size = (int)nFreesize;
                    item.moredata = 1;
                    retlo = 1;
                }
            }
            else
            {
                XDSDebug.XDS_DEBUG("LARGE_OBJECT_NOT ");
                retlo = 0;
            }
        }

        XDSDebug.XDS_DEBUG("ret : " + retlo);
        return retlo;
    }

    /**
     * Fills a received Replace's item record: the mime type comes from the item meta, then from
     * the command meta. The data is copied into a String with its declared size, and the LUID
     * comes from the item target.
     */
    public static void xdsMakeItemDataReplace(XDSWorkspace ws,  XDS.XDSReplace Cmd,  XDS.XDSItem item,  XDS.Item_t newitem)
    {
        if (item.meta != null)	newitem.mimeType = item.meta.type;
        else if (Cmd.meta != null)	newitem.mimeType = Cmd.meta.type;

        if (( item.data != null) && (item.data.data != null))
        {
            newitem.data = new String(item.data.data);
            newitem.datasize = item.data.size;
        }

        if ( item.target != null)	newitem.luid = item.target.pLocURI;
    }


    /**
     * Like the Replace version, but with a third fallback for the mime type from a large object
     * being received. The LUID, parent LUID and server parent LUID are set only when their URIs
     * are non-empty. Returns the same newitem it was given.
     */
    public static XDS.Item_t xdsMakeItemDataAdd(XDSWorkspace ws, XDS.XDSAdd Cmd, XDS.XDSItem item, XDS.Item_t newitem)
    {
        XDSWorkspace.LargeObject_Receive_t ReceiveObj = ws.ReceiveLargeObject;

        if ( item.meta != null)  newitem.mimeType = item.meta.type;
        else if (Cmd.meta != null) newitem.mimeType = Cmd.meta.type;
        else if ( ReceiveObj != null)
        {
            if (!TextUtils.isEmpty(ReceiveObj.metaType))
            {
                newitem.mimeType = ReceiveObj.metaType;
            }
        }

        if (( item.data != null) && (item.data.data != null))
        {
            newitem.data = new String(item.data.data);
            newitem.datasize = item.data.size;
        }

        if (( item.target != null)	&& (!TextUtils.isEmpty(item.target.pLocURI)))
            newitem.luid = item.target.pLocURI;

        if (( item.targetparent != null) && (!TextUtils.isEmpty(item.targetparent.pLocURI)))
            newitem.parentluid = item.targetparent.pLocURI;

        if (( item.sourceparent != null) && (!TextUtils.isEmpty(item.sourceparent.pLocURI)))
            newitem.svrparentluid = item.sourceparent.pLocURI;

        return newitem;
    }

    //Device Info를 저장함
    public static boolean xdsBCmdSetDevinf(XDS.XDSDevInf pDevinf)
    {
        g_pDevinfOfServer = pDevinf;

        return true;
    }
}
