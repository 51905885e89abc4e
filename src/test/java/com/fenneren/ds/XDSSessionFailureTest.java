package com.fenneren.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;

import com.fenneren.ds.agent.XDSAgent;
import com.fenneren.ds.core.XDSMsg;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.host.XDSDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** Failures and a cancel: each ends the session cleanly and lets the next request run. */
@RunWith(RobolectricTestRunner.class)
public class XDSSessionFailureTest {

    /**
     * Two requests meet a server that accepts every connection and closes it at once. 8
     * connections means four per request, one first try and three retries, and the second request
     * still runs after the first one gives up.
     */
    @Test
    public void refusedConnectionIsRetriedThreeTimesThenTheNextQueuedRequestRuns() throws Exception {
        AtomicInteger connects = new AtomicInteger();
        // Port 0 lets the system pick a free port. Closing the socket at the end of the try makes
        // accept throw, which ends the closer thread.
        try (ServerSocket refusing = new ServerSocket(0)) {
            Thread closer = new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = refusing.accept();
                        connects.incrementAndGet();
                        socket.close();
                    }
                } catch (Exception e) {
                    // closed at the end of the test
                }
            });
            closer.start();
            // Points the client's server address at the closing socket, so both sessions below
            // connect there.
            XDSDevice.xdsBroadcast(new Intent("android.intent.action.dsm.UPDATE_URL")
                    .putExtra("DSServer", "localhost:" + refusing.getLocalPort()));

            // Each post of message 0 queues one sync start, and idling the main looper handles it
            // before the next post.
            XDSApplication.xdsSendMsgToHandler(0, null, null);
            shadowOf(Looper.getMainLooper()).idle();
            XDSApplication.xdsSendMsgToHandler(0, null, null);
            shadowOf(Looper.getMainLooper()).idle();
            XDSDevice.xdsWaitIdle(30000);

            assertEquals(8, connects.get());
        }
        assertFalse(XDSAgent.xdsInSyncMode());
        // 1 is the result value these tests expect for a failed session.
        assertEquals(1, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.SyncDBResult);
    }

    @Test
    public void refusedCredentialsAbortTheSession() throws Exception {
        XDSDevice.xdsAddCall("5551234", 65, CallLog.Calls.INCOMING_TYPE, "Alice");
        XDSDevice.server.password = "another password";

        XDSDevice.xdsPush(false, 207);
        XDSDevice.xdsWaitIdle(30000);

        assertEquals(1, XDB.xdbGetProfileInfo(0).SyncResult);
        assertEquals(1, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.SyncDBResult);
        assertNull(XDSDevice.server.items.get(XDSDevice.xdsServerKey()));
        assertFalse(XDSAgent.xdsInSyncMode());
    }

    /**
     * With a start marked as under way, message 0 only queues its request, so the cancel broadcast
     * finds the request in the queue and removes it.
     */
    @Test
    public void cancelDropsAQueuedSync() {
        XDSAgent.xdsSetSyncStart(true);
        XDSApplication.xdsSendMsgToHandler(0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, XDSMsg.mSyncStartMsgQueueList.size());

        XDSDevice.xdsBroadcast(new Intent("android.intent.action.SETTING_DS_CANCEL_RECEIVED").putExtra("type", 3));

        assertEquals(0, XDSMsg.mSyncStartMsgQueueList.size());
        // Clears the flag so that later tests can start sessions.
        XDSAgent.xdsSetSyncStart(false);
    }

    @Test
    public void cancelAbortsTheRunningSessionAsAUserAbort() throws Exception {
        XDSDevice.xdsAddCall("5551234", 65, CallLog.Calls.INCOMING_TYPE, "Alice");
        CountDownLatch hold = new CountDownLatch(1);
        XDSDevice.server.hold = hold;
        try {
            XDSDevice.xdsPush(false, 207);
            XDSDevice.xdsWaitHeld(20000);
            XDSDevice.xdsSettled();
            NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            // The progress notification is checked before cancelling, which proves the session is
            // mid-upload when the cancel arrives.
            assertEquals("Uploading call log…", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
            XDSDevice.xdsBroadcast(new Intent("android.intent.action.SETTING_DS_CANCEL_RECEIVED").putExtra("type", 3));
            XDSDevice.xdsWaitIdle(30000);
        } finally {
            XDSDevice.server.hold = null;
            hold.countDown();
        }
        assertEquals(3, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.SyncDBResult);
        assertFalse(XDSAgent.xdsGetIsStopping());
        assertNull(XDSDevice.server.items.get(XDSDevice.xdsServerKey()));
    }
}
