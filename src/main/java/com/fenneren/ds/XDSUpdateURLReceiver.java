/*
 * Applies a broadcast carrying a new server host to profile 0: the host in the DSServer extra
 * becomes an https URL with a /sync path and is saved as the profile's server URL when it differs.
 * An empty host is ignored, and nothing is stored or deferred if the application has not started.
 */
package com.fenneren.ds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenneren.ds.agent.XDSDebug;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBProfileInfo;

public class XDSUpdateURLReceiver extends BroadcastReceiver {

    /**
     * Keeps the last URL built, even when the update is skipped because the application has not
     * started.
     */
    public String mUpdatePCWServerURL = "";

    public XDSUpdateURLReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.dsm.UPDATE_URL"))
        {
            XDSDebug.XDS_DEBUG("android.intent.action.dsm.UPDATE_URL");
            String DSServer = intent.getStringExtra("DSServer");
            if (TextUtils.isEmpty(DSServer)) {
                XDSDebug.XDS_DEBUG_PRIVATE("URL is null!");
                return;
            }

            mUpdatePCWServerURL = "https://" + DSServer + "/sync";

            if(!XDSApplication.bApplicationStarted)
            {
                XDSDebug.XDS_DEBUG_PRIVATE("Service Dead, Can not update ServerURL.");
                return;
            }

            xdsUpdateDSMServerURL(mUpdatePCWServerURL);
        }
        else
        {
            XDSDebug.XDS_DEBUG(intent.getAction());
        }
    }
    /**
     * Compares ignoring case and writes the profile only on change, so a repeated broadcast with
     * the same host causes no database write.
     */
    private void xdsUpdateDSMServerURL(String URL)
    {
        XDBProfileInfo profileInfo = XDB.xdbGetProfileInfo(0);
        if (profileInfo.ServerUrl.equalsIgnoreCase(URL))
        {
            XDSDebug.XDS_DEBUG_PRIVATE("NO Update ServerURL");
        }
        else
        {
            profileInfo.ServerUrl = URL;
            XDSDebug.XDS_DEBUG_PRIVATE("Update ServerURL!!");
            XDB.xdbSetProfileInfo(profileInfo, 0);
        }

    }
}
