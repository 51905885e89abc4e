package com.fenneren.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Settings;

import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBProfileInfo;
import com.fenneren.ds.db.XDBSyncItemInfo;
import com.fenneren.ds.host.XDSDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sessions started by a pushed notification, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XDSSessionTest {

    /**
     * Counts the rows of sync_item_log, where one row is expected per finished session.
     */
    private static int syncLogRows() {
        Cursor cursor = XDSApplication.xdsGetReadableDatabase().rawQuery("select * from sync_item_log", null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    /**
     * Reads the notifications posted so far through Robolectric's shadow of the notification
     * manager.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void ipPushUploadsTheCallLogAndSavesResultAnchorAndLog() throws Exception {
        XDSDevice.xdsAddCall("5551234", 65, CallLog.Calls.INCOMING_TYPE, "Alice");
        XDSDevice.xdsAddCall("5555678", 12, CallLog.Calls.OUTGOING_TYPE, "Bob");

        XDSDevice.xdsPush(false, 207);
        XDSDevice.xdsWaitIdle(30000);

        Map<String, String> stored = XDSDevice.server.items.get(XDSDevice.xdsServerKey());
        assertEquals(2, stored.size());
        assertTrue(stored.get("1").contains("X-NUMBER:5551234"));
        assertTrue(stored.get("2").contains("FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Bob"));
        XDBProfileInfo profile = XDB.xdbGetProfileInfo(0);
        assertEquals(2, profile.SyncResult);
        assertEquals(2, profile.CallLog_SyncInfo.SyncDBResult);
        assertNotNull(profile.CallLog_SyncInfo.LastAnchor);
        assertEquals(XDSDevice.server.anchors.get(XDSDevice.xdsServerKey()), profile.CallLog_SyncInfo.LastAnchor);
        assertEquals(2, profile.CallLog_SyncInfo.P2SAddItem);
        assertEquals(1, syncLogRows());
        assertEquals(1, notifications().size());
        assertEquals("Call log upload complete", shadowOf(notifications().get(0)).getContentText());
        // the init package sent again after the server's challenge answers the challenge's header
        assertTrue(XDSDevice.server.statuses.contains("1 SyncHdr 200"));

        // the next session sends only what changed since
        XDSDevice.xdsAddCall("5550000", 3, CallLog.Calls.MISSED_TYPE, null);
        XDSDevice.xdsPush(false, 207);
        XDSDevice.xdsWaitIdle(30000);
        assertEquals(3, XDSDevice.server.items.get(XDSDevice.xdsServerKey()).size());
        assertEquals(1, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.P2SAddItem);
        assertEquals(2, syncLogRows());
    }

    @Test
    public void aServerThatClosesEachConnectionGetsEveryRequestWhileTheWakeLockIsHeld() throws Exception {
        XDSDevice.xdsAddCall("5551234", 65, CallLog.Calls.INCOMING_TYPE, "Alice");
        List<Boolean> held = new CopyOnWriteArrayList<Boolean>();
        XDSDevice.server.closeConnections = true;
        XDSDevice.server.onRequest = () -> held.add(ShadowPowerManager.getLatestWakeLock().isHeld());
        try {
            XDSDevice.xdsPush(false, 207);
            XDSDevice.xdsWaitIdle(30000);
        } finally {
            XDSDevice.server.closeConnections = false;
            XDSDevice.server.onRequest = null;
        }
        assertEquals(2, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.SyncDBResult);
        assertEquals(1, XDSDevice.server.items.get(XDSDevice.xdsServerKey()).size());
        // More than two requests shows that the session spanned several connections, and no false
        // entry means the lock was held for all of them.
        assertTrue(held.size() > 2);
        assertFalse(held.toString(), held.contains(false));
    }

    @Test
    public void wapPushTwoWayAddsTheServerItemToTheCallLog() throws Exception {
        XDSDevice.xdsAddCall("5551234", 65, CallLog.Calls.INCOMING_TYPE, "Alice");
        XDSDevice.server.xdsPlaceChange(XDSDevice.xdsServerKey(), "Add", null, "BEGIN:CALLLOG\r\nX-NUMBER:5559999\r\n"
                + "X-DATE:20240102T030405Z\r\nX-DURATION:42\r\nFN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Zo=C3=AB\r\n"
                + "X-CALLTYPE:3\r\nEND:CALLLOG\r\n");

        XDSDevice.xdsPush(true, 206);
        XDSDevice.xdsWaitIdle(30000);

        assertEquals(2, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.SyncDBResult);
        assertEquals(2, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.SyncType);
        assertEquals(1, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.S2PAddItem);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, CallLog.Calls.NUMBER + " = ?", new String[] {"5559999"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Zoë", cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
        assertEquals(1704164645000L, cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
        assertEquals(42, cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION)));
        cursor.close();
        assertEquals(2, XDSDevice.server.items.get(XDSDevice.xdsServerKey()).size());

        // the server's own item is not sent back
        XDSDevice.xdsPush(true, 206);
        XDSDevice.xdsWaitIdle(30000);
        assertEquals(0, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.P2SAddItem);
        assertEquals(2, XDSDevice.server.items.get(XDSDevice.xdsServerKey()).size());
    }

    @Test
    public void twoWaySessionAppliesTheServersReplaceAndDeleteAndCountsThem() throws Exception {
        Uri replaced = XDSDevice.xdsAddCall("5551234", 65, CallLog.Calls.INCOMING_TYPE, "Alice");
        Uri deleted = XDSDevice.xdsAddCall("5555678", 12, CallLog.Calls.OUTGOING_TYPE, "Bob");
        XDSDevice.xdsPush(false, 206);
        XDSDevice.xdsWaitIdle(30000);

        XDSDevice.server.xdsPlaceChange(XDSDevice.xdsServerKey(), "Replace", replaced.getLastPathSegment(),
                "BEGIN:CALLLOG\r\nX-NUMBER:5550509\r\nX-DURATION:11\r\nX-CALLTYPE:1\r\nEND:CALLLOG\r\n");
        XDSDevice.server.xdsPlaceChange(XDSDevice.xdsServerKey(), "Delete", deleted.getLastPathSegment(), null);
        XDSDevice.xdsPush(false, 206);
        XDSDevice.xdsWaitIdle(30000);

        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {CallLog.Calls._ID, CallLog.Calls.NUMBER}, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Id and number are compared as one string so that a failure shows both values.
        assertEquals(replaced.getLastPathSegment() + " 5550509", cursor.getString(0) + " " + cursor.getString(1));
        cursor.close();
        XDBSyncItemInfo calllog = XDB.xdbGetProfileInfo(0).CallLog_SyncInfo;
        assertEquals(2, calllog.SyncDBResult);
        // Only the server-to-client replace and delete counts are 1; the client sent no replace,
        // so P2SReplaceItem stays 0.
        assertEquals("0 1 1 0", calllog.S2PAddItem + " " + calllog.S2PReplaceItem + " " + calllog.S2PDeleteItem
                + " " + calllog.P2SReplaceItem);
        // The newest log row, by rowid, must carry the same replace and delete counts as the
        // profile.
        cursor = XDSApplication.xdsGetReadableDatabase().rawQuery(
                "select s2p_replace_item, s2p_delete_item from sync_item_log order by rowid desc", null);
        cursor.moveToFirst();
        assertEquals("1 1", cursor.getString(0) + " " + cursor.getString(1));
        cursor.close();
    }

    @Test
    public void anchorMismatchFallsBackToSlowSync() throws Exception {
        XDSDevice.xdsAddCall("5551234", 65, CallLog.Calls.INCOMING_TYPE, "Alice");
        XDSDevice.xdsPush(false, 207);
        XDSDevice.xdsWaitIdle(30000);
        assertEquals(1, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.P2SAddItem);

        XDSDevice.server.items.clear();
        XDSDevice.server.anchors.put(XDSDevice.xdsServerKey(), "20000101T000000Z");
        XDSDevice.xdsPush(false, 207);
        XDSDevice.xdsWaitIdle(30000);

        assertEquals(1, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.SyncType);
        assertEquals(1, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.P2SAddItem);
        assertEquals(2, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.SyncDBResult);
        assertEquals(1, XDSDevice.server.items.get(XDSDevice.xdsServerKey()).size());
    }

    /**
     * Setting remote_control to 0 in system settings still lets the session succeed, but no
     * notification may be posted.
     */
    @Test
    public void noNotificationWithoutRemoteControl() throws Exception {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "remote_control", 0);
        XDSDevice.xdsPush(false, 207);
        XDSDevice.xdsWaitIdle(30000);
        assertEquals(2, XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.SyncDBResult);
        assertTrue(notifications().isEmpty());
    }
}
