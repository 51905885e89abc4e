/*
 * Sends the admin-setting broadcast and expects XUITestMenu to start. It then builds that activity
 * to check that it shows profile 0's server URL. It also checks that a click on the sync button
 * leaves one message in XDSMsg's sync-start queue and shows one toast.
 */
package com.fenneren.ds.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenneren.ds.R;
import com.fenneren.ds.agent.XDSAgent;
import com.fenneren.ds.core.XDSMsg;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.host.XDSDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The admin setting opens the test menu, whose button starts a call-log sync. */
@RunWith(RobolectricTestRunner.class)
public class XUITestMenuTest {

    @Test
    public void adminSettingOpensTheMenuAndItsButtonQueuesACallLogSync() {
        // xdsBroadcast idles the main looper after sending, so the receiver has run and its
        // activity start is recorded before the next line reads it.
        XDSDevice.xdsBroadcast(new Intent("android.intent.action.FMMDS_ADMIN_SETTING"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(XUITestMenu.class.getName(), started.getComponent().getClassName());

        XUITestMenu menu = Robolectric.buildActivity(XUITestMenu.class, started).setup().get();
        String shown = ((TextView) menu.findViewById(R.id.test_menu_profile)).getText().toString();
        assertTrue(shown, shown.contains(XDB.xdbGetProfileInfo(0).ServerUrl));

        // The flag and the queue are static, so the finally block restores both whether or not the
        // assertions pass.
        XDSAgent.xdsSetSyncStart(true);
        try {
            menu.findViewById(R.id.test_menu_sync).performClick();
            // Runs whatever the click posted to the main looper before the queue and toast counts
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, XDSMsg.mSyncStartMsgQueueList.size());
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            XDSMsg.mSyncStartMsgQueueList.clear();
            XDSAgent.xdsSetSyncStart(false);
        }
    }
}
