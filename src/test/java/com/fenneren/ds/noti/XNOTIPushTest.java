package com.fenneren.ds.noti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenneren.ds.agent.XDSAgent;
import com.fenneren.ds.core.XDSMsg;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBProfileInfo;
import com.fenneren.ds.host.XDSDevice;
import com.fenneren.ds.host.XDSSyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Base64;

/** Pushed notifications set the profile and queue a call-log sync, or are refused. */
@RunWith(RobolectricTestRunner.class)
public class XNOTIPushTest {

    @Before
    public void holdSessions() {
        // a start already under way: requests stay queued, where the test sees them
        XDSAgent.xdsSetSyncStart(true);
    }

    /**
     * Empties the queue and clears the flag so that no request leaks into the next test.
     */
    @After
    public void release() {
        XDSMsg.mSyncStartMsgQueueList.clear();
        XDSAgent.xdsSetSyncStart(false);
    }

    private static byte[] notification(String database, int alertCode, int sessionId) throws Exception {
        return XDSDevice.server.xdsBuildNotification(database, alertCode, sessionId, 2);
    }

    /**
     * Broadcasts the push, waits in xdsSettled, and returns the queue size, which grows by one for
     * each accepted push.
     */
    private static int queuedAfter(Intent push) throws Exception {
        XDSDevice.xdsBroadcast(push);
        XDSDevice.xdsSettled();
        return XDSMsg.mSyncStartMsgQueueList.size();
    }

    private static Intent wap(byte[] pdu) {
        return new Intent("android.provider.Telephony.WAP_PUSH_DS_NOTI_RECEIVED").putExtra("ds_message", pdu);
    }

    /**
     * The IP push carries the notification Base64-encoded.
     */
    private static Intent ip(byte[] notification) {
        return new Intent("android.intent.action.IP_PUSH_DS_NOTI_RECEIVED")
                .putExtra("push_message", Base64.getEncoder().encode(notification));
    }

    /**
     * A WAP push with alert 206 and session 77 sets sync type 2 in the call-log info and the UI,
     * stores the session id, and queues a request for profile 0. An IP push with 210 then queues a
     * second request and sets sync type 5.
     */
    @Test
    public void wapAndIpPushSetTheCallLogSyncAndQueueIt() throws Exception {
        String calllog = XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.DBName;
        assertEquals(1, queuedAfter(wap(XDSSyncServer.xdsBuildWapPush(notification(calllog, 206, 77)))));
        XDBProfileInfo profile = XDB.xdbGetProfileInfo(0);
        assertEquals(2, profile.CallLog_SyncInfo.SyncType);
        assertEquals(2, profile.UISyncType);
        assertEquals(77, profile.SessionId);
        assertEquals(XDB.xdbGetProfileName(0), XDSMsg.mSyncStartMsgQueueList.get(0).mProfileName);

        assertEquals(2, queuedAfter(ip(notification(calllog, 210, 78))));
        assertEquals(5, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.SyncType);
        assertEquals(78, XDB.xdbGetProfileInfo(0).SessionId);
    }

    @Test
    public void notificationsThatAreNotForThisClientQueueNothing() throws Exception {
        String calllog = XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.DBName;
        // A notification for another database is ignored.
        assertEquals(0, queuedAfter(ip(notification("./Contacts", 206, 1))));

        byte[] otherServer = notification(calllog, 206, 1);
        Arrays.fill(otherServer, 24, 24 + XDSDevice.server.serverId.length(), (byte) 'x');
        assertEquals(0, queuedAfter(ip(otherServer)));

        byte[] full = notification(calllog, 206, 1);
        byte[] truncated = Arrays.copyOf(full, full.length - 3);
        // Dropping the last three bytes makes header parsing return null.
        assertNull(XNOTIHandler.xnotiPushHdrParsingNotiMessage(truncated, truncated.length));
        assertEquals(0, queuedAfter(ip(truncated)));

        byte[] otherType = XDSSyncServer.xdsBuildWapPush(full);
        // Changing the byte at index 3 of the WAP push makes the client refuse it, and the
        // four-byte header below is refused by the WSP header parser directly.
        otherType[3] = (byte) 0xC4;
        assertEquals(0, queuedAfter(wap(otherType)));
        assertNull(XNOTIHandler.xnotiPushHdrParsingWSPHeader(new byte[] {1, 0x07, 1, (byte) 0xCE}, 4));

        // After the sign-out broadcast, even the unchanged notification queues nothing.
        XDSDevice.xdsBroadcast(new Intent("android.intent.action.SETTING_DS_USERID_SIGNOUT"));
        assertEquals(0, queuedAfter(ip(full)));
    }

    /**
     * The adapter gets a body of two syncs with the call log first. The second, for another
     * database, must not clear the call-log selection or its sync type.
     */
    @Test
    public void anotherDatabaseListedAfterTheCallLogLeavesTheCallLogSelected() {
        XNOTITriggerBody body = new XNOTITriggerBody();
        body.number_Of_Syncs = 2;
        body.syncInfo = new XNOTITriggerBody.XNOTISyncInfo[] {new XNOTITriggerBody.XNOTISyncInfo(),
                new XNOTITriggerBody.XNOTISyncInfo()};
        body.syncInfo[0].serverUri = XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.DBName;
        body.syncInfo[0].syncType = 206;
        body.syncInfo[1].serverUri = "./Contacts";
        body.syncInfo[1].syncType = 206;

        assertTrue(XNOTIAdapter.xnotiPushAdpNotiBodyMessage(body));
        assertTrue(XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.Sync);
        assertEquals(2, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.SyncType);
    }
}
