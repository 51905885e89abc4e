/*
 * Shows a single call-log upload notification whose state depends on the value passed in. State 1
 * checks the active profile index, and only index 0 goes on to state 2. State 2 posts a
 * notification the user cannot clear, and state 3 posts one that goes away when tapped. The
 * context is fetched lazily and kept in a static field. The private helper builds both
 * notifications, and tapping either one opens the security settings screen.
 */
package com.fenneren.ds.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenneren.ds.R;
import com.fenneren.ds.XDSApplication;
import com.fenneren.ds.agent.XDSDebug;
import com.fenneren.ds.db.XDB;

/**
 * X Notification Manager
 * 
 *
 */
public class XUINotificationManager
{
    // Context Instance
    private static Context mContext = null;

    /**
     * Notification bar for Call Log
     *
     * @param nIndicatorState(1  : check state, 
     *                       2 : show upload active notification, 
     *                       3 : show upload complete notification)
     */
    public static void xuiUiSetIndicatorState(int nIndicatorState )
    {
        XDSDebug.XDS_DEBUG("nIndicatorState : " + nIndicatorState);

        // The context is fetched once and cached; if the application returns null nothing is
        // shown, and the next call tries again.
        if(mContext == null)
        {
        	mContext = XDSApplication.xdsGetContext();

	        //Incase mContext is null, it's error case
	        if(mContext == null)
	        {
	            XDSDebug.XDS_DEBUG("mContext is null, return");
	            return;
	        }
        }
        
        //Get the notification manager for the Call Log notification
        NotificationManager notiManager = 
            (NotificationManager) XDSApplication.xdsGetServiceManager(Context.NOTIFICATION_SERVICE);

        if ( null == notiManager )
        {
            XDSDebug.XDS_DEBUG("NotificationManager is null");
            return;
        }

        switch(nIndicatorState)
        {
            case 1:
            {
                int nIndex = XDB.xdbGetActivedProfileIndex();

                // Only profile index 0 gets the indicator; the recursive call repeats the context
                // and manager lookups before posting.
                if( 0 == nIndex)
                {
                    xuiUiSetIndicatorState(2);
                }
                else
                {
                    XDSDebug.XDS_DEBUG("indicator not support!!");
                }
                break;
            }
            case 2: //START : Call log upload
            {

                int icon = R.drawable.stat_sys_log_output;

                String tickerText = mContext.getString(R.string.WSS_STR_CALLLOG_UPLOAD_ACTIVE);

                Notification notification = xuiSetCallLogNotificationBar(
                                                icon,
                                                tickerText,
                                                Notification.FLAG_NO_CLEAR);

                // States 2 and 3 use the same id, so the completion notice replaces the active one
                // instead of adding a second.
                notiManager.notify(8772, notification);

                break;
            }
            case 3: //FINISH : Call log upload
            {
                int icon = R.drawable.stat_sys_log_output;

                String tickerText = mContext.getString(R.string.WSS_STR_CALLLOG_UPLOAD_COMPLETE);

                Notification notification = xuiSetCallLogNotificationBar(
                                                icon, 
                                                tickerText, 
                                                Notification.FLAG_AUTO_CANCEL);

                notiManager.notify(8772, notification);

                break;
            }

            // Any other state value is ignored without logging.
            default:
                break;
        }
    }

    private static Notification xuiSetCallLogNotificationBar(
                                    int    icon, 
                                    String tickerText,
                                    int    Notiflag)
    {
        // The upload title serves as ticker text here, while the tickerText argument becomes the
        // body text below; the when value is 0.
        Notification notification = new Notification(icon, 
                                                     mContext.getString(R.string.WSS_STR_CALLLOG_UPLOAD_TITLE),
                                                     0);

        // Assigning replaces any flags the constructor set instead of adding to them.
        notification.flags = Notiflag;
        Intent i = new Intent();
        i.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);
        // Request code 0 and flags 0 are used for both states, and the intent carries only the
        // action.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, i, 0);
        
        notification.setLatestEventInfo(mContext, 
                                        mContext.getString(R.string.WSS_STR_CALLLOG_UPLOAD_TITLE),
                                        tickerText,
                                        contentIntent);

        return notification;
    }
}
