/*
 * Handles the sync module's broadcasts: push notifications over WAP or IP, setting or clearing the
 * account user ID of profile 0, cancelling a running sync, and opening a test menu. IP pushes and
 * user-ID changes that arrive before XDSApplication has finished onCreate are deferred. An
 * xdsServiceStartThread polls bApplicationStarted and then posts a category code to handler, which
 * repeats the same work on the thread that created the receiver. The deferred work reads its input
 * from the fields mUserID and bTmpInbox, so those are set before the thread starts.
 */
package com.fenneren.ds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenneren.ds.agent.XDSAgent;
import com.fenneren.ds.agent.XDSDebug;
import com.fenneren.ds.core.XDSBase64;
import com.fenneren.ds.core.XDSMsg;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBProfileInfo;
import com.fenneren.ds.noti.XNOTIAdapter;
import com.fenneren.ds.ui.XUITestMenu;

import java.util.ArrayList;
import java.util.List;

public class XDSBroadcastReceiver extends BroadcastReceiver {

    private String mUserID;
    /**
     * Holds the decoded IP-push payload from onReceive until handler case 0 delivers it.
     */
    private byte bTmpInbox[] = null;
    private XDBProfileInfo profileInfo;
    xdsServiceStartThread serviceStartThread;

    public XDSBroadcastReceiver() {
    }

    /**
     * Cases mirror the deferred branches of onReceive: 0 delivers the stored IP push, 1 applies
     * mUserID, and 2 clears the stored server ID.
     */
    final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            XDSDebug.XDS_DEBUG("SERVICE INIT FINISHED");

            switch(msg.what)
            {
                case 0:
                    XNOTIAdapter pushAdp = new XNOTIAdapter();

                    pushAdp.xnotiIPPushAdpReceiveMsg(bTmpInbox, bTmpInbox.length);
                    break;
                case 1:
                    XDSDebug.XDS_DEBUG_PRIVATE("XCOMMON_INTENT_SET_DS_USERID_RECEIVED szUserId : " + mUserID);
                    // An empty user ID re-derives the server ID from the device accounts instead
                    // of storing an empty value.
                    if (TextUtils.isEmpty(mUserID))
                    {
                        XDSApplication.xdsDefaultProfileCheckServerID();
                    }
                    else {
                        profileInfo = XDB.xdbGetProfileInfo(0);
                        if (profileInfo != null)
                        {
                            profileInfo.ServerID = mUserID;
                            XDB.xdbSetProfileServerID(0, mUserID);
                            XDB.xdbSetProfileInfo(profileInfo, 0);
                        }
                    }
                    break;
                case 2:
                    XDSDebug.XDS_DEBUG("SIGN OUT INTENT Received!!");
                    profileInfo = XDB.xdbGetProfileInfo(0);
                    if (profileInfo != null)
                    {
                        // Writes only when an ID is stored, so a repeated sign-out does not
                        // rewrite the profile.
                        if(!TextUtils.isEmpty(profileInfo.ServerID))
                        {
                            profileInfo.ServerID = "";
                            XDB.xdbSetProfileServerID(0, "");
                            XDB.xdbSetProfileInfo(profileInfo, 0);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Actions are compared in this order and only the first match runs; any other action does
        // nothing.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
        {
            XDSDebug.XDS_DEBUG("XCOMMON_INTENT_BOOT_COMPLETE");
        }
        //Receive NOTI message (WAP Push Type)
        else if (intent.getAction().equals("android.provider.Telephony.WAP_PUSH_DS_NOTI_RECEIVED"))
        {
            XDSDebug.XDS_DEBUG("XCOMMON_INTENT_GET_DS_NOTI_RECEIVED");
            // WAP notifications are ignored while the agent reports sync mode.
            if (XDSAgent.xdsInSyncMode()) {
                XDSDebug.XDS_DEBUG("Syncing... return");
                return;
            }

            byte[] bData;
            bData = intent.getByteArrayExtra("ds_message");
            if (bData != null && bData.length > 0)
            {
                XNOTIAdapter pushManager = new XNOTIAdapter();
                pushManager.xnotiPushAdpReceiveMsg(bData, bData.length);
            }
            else
            {
                XDSDebug.XDS_DEBUG("XCOMMON_INTENT_GET_DS_NOTI_RECEIVED error!!");
            }
        }
        //Receive NOTI message for IP-Push
        else if (intent.getAction().equals("android.intent.action.IP_PUSH_DS_NOTI_RECEIVED"))
        {
            XDSDebug.XDS_DEBUG("XCOMMON_INTENT_GET_DS_IP_PUSH_RECEIVED");
            XDBProfileInfo info = XDB.xdbGetProfileInfo(0);

            // IP pushes are ignored when profile 0 exists with an empty server ID; if the profile
            // cannot be read at all, processing continues.
            if ((info != null) && TextUtils.isEmpty(info.ServerID))
            {
                XDSDebug.XDS_DEBUG("Samsung Account is Empty !!!!!!!");
                return;
            }

            byte[] bData;
            bData = intent.getByteArrayExtra("push_message");

            if (bData != null && bData.length > 0)
            {
                XDSDebug.XDS_DEBUG_PRIVATE(new String(bData));
                // The extra arrives Base64-encoded and is decoded before it is either delivered or
                // stored for later.
                bData = XDSBase64.decode(bData);

                // Before startup completes, the decoded payload is kept in bTmpInbox and reaches
                // the adapter later through handler case 0.
                if(!XDSApplication.bApplicationStarted)
                {
                    bTmpInbox = bData;
                    serviceStartThread = new xdsServiceStartThread(handler, 0);
                    serviceStartThread.start();
                }
                else
                {
                    XNOTIAdapter pushManager = new XNOTIAdapter();
                    pushManager.xnotiIPPushAdpReceiveMsg(bData, bData.length);
                }
            }
            else
            {
                XDSDebug.XDS_DEBUG("XCOMMON_INTENT_GET_DS_IP_PUSH_RECEIVED error!!");
            }
        }
        //Receive Set UserID Intent
        else if (intent.getAction().equals("android.intent.action.SETTING_DS_USERID_RECEIVED"))
        {
            mUserID = intent.getStringExtra("user_id");
            XDSDebug.XDS_DEBUG_PRIVATE("XCOMMON_INTENT_SET_DS_USERID_RECEIVED szUserId : " + mUserID);
            // mUserID is assigned before this check so the deferred case 1 uses the same value.
            if(!XDSApplication.bApplicationStarted)
            {
                serviceStartThread = new xdsServiceStartThread(handler, 1);
                serviceStartThread.start();
                return;
            }

            if (TextUtils.isEmpty(mUserID))
            {
                XDSApplication.xdsDefaultProfileCheckServerID();
            }
            else {
                XDBProfileInfo info = XDB.xdbGetProfileInfo(0);
                if (info != null) {
                    info.ServerID = mUserID;
                    XDB.xdbSetProfileServerID(0, mUserID);
                    XDB.xdbSetProfileInfo(info, 0);
                }
            }
        }
        else if (intent.getAction().equals("android.intent.action.SETTING_DS_USERID_SIGNOUT"))
        {
            XDSDebug.XDS_DEBUG_PRIVATE("XCOMMON_INTENT_SET_DS_USERID_SIGNOUT szUserId : " + intent.getStringExtra("user_id"));
            if(!XDSApplication.bApplicationStarted)
            {
                serviceStartThread = new xdsServiceStartThread(handler, 2);
                serviceStartThread.start();
                return;
            }
            XDBProfileInfo info = XDB.xdbGetProfileInfo(0);
            if (info != null)
            {
                if(!TextUtils.isEmpty(info.ServerID))
                 {
                     info.ServerID = "";
                     XDB.xdbSetProfileServerID(0, "");
                    XDB.xdbSetProfileInfo(info, 0);
                 }
            }
        }
        //Receive Cancel Intent
        else if (intent.getAction().equals("android.intent.action.SETTING_DS_CANCEL_RECEIVED"))
        {
            // A cancel that arrives before startup is ignored, not deferred.
            if(!XDSApplication.bApplicationStarted)
            {
                XDSDebug.XDS_DEBUG("Service Dead, Don't need to cancel.");
                return;
            }

            int nCancelType = intent.getIntExtra("type", 0);
            XDSDebug.XDS_DEBUG("XCOMMON_INTENT_SET_DS_CANCEL_RECEIVED nCancelType : " + nCancelType);
            List<Integer> canceledList = new ArrayList<Integer>();

            // Only type 3 is acted on, cancelling category 0 of profile 0; a missing extra gives
            // type 0, which falls to the unsupported branch.
            switch (nCancelType) {

                case 3:
                    canceledList.add(0);
                    XDSMsg.xdsSyncCancel(XDB.xdbGetProfileName(0), canceledList);
                    break;
                default:
                    XDSDebug.XDS_DEBUG("Not support Cancel Type");
                    break;
            }
        }
        else if (intent.getAction().equals("android.intent.action.FMMDS_ADMIN_SETTING"))
        {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setClass(context, XUITestMenu.class);
            // NEW_TASK is required because a receiver's context is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Polls bApplicationStarted up to 20 times with 500 ms sleeps, about 10 s, and then sends
     * mCategory to mHandler as an empty message whether or not startup was seen.
     */
    private class xdsServiceStartThread extends Thread {
        public int mCategory;
        Handler mHandler;

        xdsServiceStartThread(Handler handler, int category) {
            mHandler = handler;
            mCategory = category;
        }

        @Override
        public void run() {
            XDSDebug.XDS_DEBUG("Run Start");
            int i;

            for (i = 0; i < 20; i++) {
                if (XDSApplication.bApplicationStarted)
                    break;
                try {
                    XDSDebug.XDS_DEBUG("Waiting for DS Service Start");
                    Thread.sleep(500);
                } catch (Exception e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                }
            }

            mHandler.sendEmptyMessage(mCategory);
        }
    }

}
