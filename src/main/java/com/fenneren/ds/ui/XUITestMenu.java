/*
 * Admin test menu: shows the active profile's server URL, server ID and last sync result, and
 * starts a call-log sync on request.
 */
package com.fenneren.ds.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneren.ds.R;
import com.fenneren.ds.XDSApplication;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBProfileInfo;

/**
 * The profile is read once in onCreate, so the shown values stay as they were until the activity
 * is created again.
 */
public class XUITestMenu extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xui_test_menu);

        // SyncDBResult is shown as its raw number, as XDSPim.xdsApplySyncResult stores it: 1
        // failed, 2 done, 3 stopped by the user.
        XDBProfileInfo profile = XDB.xdbGetCurrentProfileInfo();
        ((TextView) findViewById(R.id.test_menu_profile)).setText(
                "Server URL: " + profile.ServerUrl
                + "\nServer ID: " + profile.ServerID
                + "\nLast sync result: " + profile.CallLog_SyncInfo.SyncDBResult);

        findViewById(R.id.test_menu_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast only confirms that the request was posted, not that a sync ran or
                // succeeded.
                XDSApplication.xdsSendMsgToHandler(0, null, null);
                XDSApplication.xdsShowToast(XUITestMenu.this, getString(R.string.test_menu_sync_started), Toast.LENGTH_SHORT);
            }
        });
    }
}
