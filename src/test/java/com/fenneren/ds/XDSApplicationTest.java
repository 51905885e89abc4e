/*
 * Robolectric tests of application start and of the broadcasts that change only the profile. The
 * first test checks that start has created the database tables, a default profile built from
 * XDSDevice, both task handlers and the notification resources. The others send intents through
 * XDSDevice.xdsBroadcast and check each change twice: in the in-memory profile from XDB and in the
 * stored profile row, read back with plain SQL.
 */
package com.fenneren.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.fenneren.ds.agent.XDSTask;
import com.fenneren.ds.agent.XDSUITask;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBProfileInfo;
import com.fenneren.ds.host.XDSDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** App start, and the broadcasts that only change the profile: boot, user ID, sign-out, URL update. */
@RunWith(RobolectricTestRunner.class)
public class XDSApplicationTest {

    /**
     * Reads the first column of the first row; a query with no rows makes getString throw, so it
     * suits only the single-row profile and call-log tables.
     */
    private static String column(String sql) {
        Cursor cursor = XDSApplication.xdsGetReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void startCreatesDatabaseDefaultProfileAgentAndResources() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> tables = new ArrayList<String>();
        // containsAll lets extra tables in sqlite_master pass; the list is the failure message, so
        // a failure shows which tables exist.
        Cursor cursor = XDSApplication.xdsGetReadableDatabase().rawQuery("select name from sqlite_master where type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("profile", "sync_item_calllog", "sync_item_log")));
        assertTrue(app.getDatabasePath("fmmds.db").exists());

        XDBProfileInfo profile = XDB.xdbGetProfileInfo(0);
        // The expected URL uses XDSDevice.server.port, so the default profile must point at the
        // local test server.
        String url = "https://localhost:" + XDSDevice.server.port + "/sync";
        assertEquals(url, profile.ServerUrl);
        assertEquals(url, column("select server_url from profile"));
        assertEquals(XDSDevice.USER, profile.ServerID);
        assertEquals(XDSDevice.USER, XDB.m_ActivedProfileInfo.SetProfileID[0]);
        assertTrue(profile.CallLog_SyncInfo.Sync);
        // Sync type 3 is checked in memory and in the stored row, where the column helper reads it
        // back as the text "3".
        assertEquals(3, profile.CallLog_SyncInfo.SyncType);
        assertEquals("3", column("select sync_type from sync_item_calllog"));

        // Non-null handlers show that both worker threads have run far enough to create them,
        // since neither is set in its constructor.
        assertNotNull(XDSTask.hTask);
        assertNotNull(XDSUITask.hUITask);
        assertEquals("Call log backup", app.getString(R.string.WSS_STR_CALLLOG_UPLOAD_TITLE));
        assertTrue(app.getString(R.string.WSS_STR_CALLLOG_UPLOAD_ACTIVE).length() > 0);
        assertTrue(app.getString(R.string.WSS_STR_CALLLOG_UPLOAD_COMPLETE).length() > 0);
        assertNotNull(app.getDrawable(R.drawable.stat_sys_log_output));
    }

    @Test
    public void bootCompletedReachesTheReceiverAndLeavesTheProfile() {
        Intent boot = new Intent("android.intent.action.BOOT_COMPLETED");
        // The receiver must be registered for BOOT_COMPLETED, and the broadcast must leave
        // ServerID as the default user.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(boot));
        XDSDevice.xdsBroadcast(boot);
        assertEquals(XDSDevice.USER, XDB.xdbGetProfileInfo(0).ServerID);
    }

    @Test
    public void userIdIsSetSignedOutAndTakenAgainFromTheAccount() {
        XDSDevice.xdsBroadcast(new Intent("android.intent.action.SETTING_DS_USERID_RECEIVED").putExtra("user_id", "other@example.com"));
        assertEquals("other@example.com", XDB.xdbGetProfileInfo(0).ServerID);
        assertEquals("other@example.com", column("select server_id from profile"));

        // Sign-out empties the ID both in memory and in the table, rather than removing the
        // profile.
        XDSDevice.xdsBroadcast(new Intent("android.intent.action.SETTING_DS_USERID_SIGNOUT"));
        assertEquals("", XDB.xdbGetProfileInfo(0).ServerID);
        assertEquals("", column("select server_id from profile"));

        // An empty user_id does not keep the empty value: ServerID falls back to XDSDevice.USER.
        XDSDevice.xdsBroadcast(new Intent("android.intent.action.SETTING_DS_USERID_RECEIVED").putExtra("user_id", ""));
        assertEquals(XDSDevice.USER, XDB.xdbGetProfileInfo(0).ServerID);
    }

    @Test
    public void urlUpdateSetsTheServerUrl() {
        XDSDevice.xdsBroadcast(new Intent("android.intent.action.dsm.UPDATE_URL").putExtra("DSServer", "ds.example.org"));
        assertEquals("https://ds.example.org/sync", XDB.xdbGetProfileInfo(0).ServerUrl);
        assertEquals("https://ds.example.org/sync", column("select server_url from profile"));
    }
}
