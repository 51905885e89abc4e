/*
 * Sets up process-wide state when the application starts and exposes it through static helpers.
 * onCreate reads the package version name, creates the database helper, initialises XDB, builds
 * the task objects and agent, and aligns the profile-0 server ID and server URL with the device
 * accounts. Only then does it install the main-thread handler hApplication. Other code posts work
 * to that handler through xdsSendMsgToHandler, which wraps the payload in an XDSMsgItem; a type-0
 * item queues a sync of profile 0 with the categories chosen by xdsSetSyncCategory.
 * bApplicationStarted is set last, so receivers that poll it find the handler and database already
 * in place.
 */
package com.fenneren.ds;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenneren.ds.adapter.XDSDevInfoAdapter;
import com.fenneren.ds.agent.XDSAgent;
import com.fenneren.ds.agent.XDSDebug;
import com.fenneren.ds.agent.XDSTask;
import com.fenneren.ds.agent.XDSUITask;
import com.fenneren.ds.core.XDSMsg;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBHelper;
import com.fenneren.ds.db.XDBProfileInfo;

import java.util.ArrayList;
import java.util.List;

public class XDSApplication extends Application {

    /**
     * Becomes true only at the very end of onCreate; the broadcast receivers read it to decide
     * whether to act now, defer, or skip.
     */
    public static boolean bApplicationStarted = false;
    public static boolean bAccountServiceRegistered = false;
    /**
     * Created late in onCreate; until it exists, xdsSendMsgToHandler waits briefly for it.
     */
    public static Handler hApplication = null;
    public static String current_release_ver = "";
    /**
     * Reused across calls to xdsShowToast, so a new message replaces the text of one toast instead
     * of stacking several.
     */
    public static Toast toastAlreadyAdded = null;

    private static Context mContext = null;
    private static XDSTask mTask = null;
    private static XDSUITask mUiTask = null;

    private static XDBHelper mDatabaseHelper = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Passes this directly because mContext is not assigned yet; the no-argument overload
        // would use a null context here.
        xdsSetReleaseVer(this);

        XDSDebug.XDS_DEBUG("FMMDS Application Start");
        mContext = this;
        // The helper must exist before xdsGetReadableDatabase or xdsGetWritableDatabase is called,
        // as both dereference it directly.
        mDatabaseHelper = new XDBHelper(mContext);

        // --------------- init xdb here
        XDB.xdbDBInit();
        XDSDebug.XDS_DEBUG("onCreate Db Initialized");

        // The fields are static, so these checks keep existing task objects if onCreate runs again
        // in the same process.
        if (mUiTask == null) {
            mUiTask = new XDSUITask();
        }

        if (mTask == null) {
            mTask = new XDSTask();
        }

        final XDSAgent _xagent = new XDSAgent();
        _xagent.xdsInitAgent(this);

        // The task gets the agent only after xdsInitAgent has run on it.
        mTask.m_agent = _xagent;
        // Reads profile 0 from XDB, so it must follow xdbDBInit.
        xdsDefaultProfileCheckServerID();

        // For China Device
        xdsCheckSamsungAccountForChina();


        // A Handler built without a Looper argument binds to the creating thread's looper, here
        // the main thread, so handleMessage runs there.
        hApplication = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                if (msg == null)
                {
                    return;
                }

            // Every message posted through xdsSendMsgToHandler carries an XDSMsgItem in obj, and
            // its type field selects the action.
            XDSMsg.XDSMsgItem m = (XDSMsg.XDSMsgItem) msg.obj;
            switch (m.type)
            {
                case 0:
                    // Type 0 starts a sync of profile 0; the list gets category 0 only when
                    // call-log sync is enabled, otherwise it is queued empty.
                    List<Integer> syncCategories = new ArrayList<Integer>();
                    String szProfileName = XDB.xdbGetProfileName(0);
                    xdsSetSyncCategory(0, syncCategories);
                    XDSMsg.xdsQueueAddNextSync(szProfileName, syncCategories, null);
                    XDSDebug.XDS_DEBUG("MSGID_SAN_SYNC_START xdsQueueAddNextSync end...");
                    break;
                default:
                    break;
            }
            

                    // Messages from xdsSendMsgToHandler all keep obtainMessage's default what of
                    // 0, so this drops every one still queued, collapsing a burst of requests into
                    // the one just handled.
                    if (XDSApplication.hApplication != null && msg != null) {
                        XDSApplication.hApplication.removeMessages(msg.what);
                    }
                } // end of handle message
            };

        bApplicationStarted = true;
    } // end of onCreate

    /**
     * Fills SyncList with the category codes to sync for profile nIndex; only index 0 is handled,
     * and a missing profile leaves the list unchanged.
     */
    private static void xdsSetSyncCategory(int nIndex, List<Integer> SyncList)
    {
        XDBProfileInfo PInfo = XDB.xdbGetProfileInfo(nIndex);
        if(PInfo == null)
        {
            XDSDebug.XDS_DEBUG("profileInfo is null");
            return;
        }
        if (nIndex == 0) {
            if(PInfo.CallLog_SyncInfo.Sync)
            {
                SyncList.add(Integer.valueOf(0));
            }
        }
    }

    public static Context xdsGetContext() {
        return mContext;
    }

    /**
     * Puts param and paramFree into an XDSMsgParam, which stays null when param is null even if
     * paramFree is set. If the handler does not exist yet, the caller blocks for up to five 500 ms
     * sleeps, about 2.5 s, and the message is only logged and dropped if the handler is still
     * missing.
     */
    public static void xdsSendMsgToHandler(int type, Object param, Object paramFree) {
        XDSMsg.XDSMsgParam p = null;
        if (param != null) {
            p = new XDSMsg.XDSMsgParam();
            p.param = param;
            p.paramFree = null;
            if (paramFree != null)
                p.paramFree = paramFree;
        }
        XDSMsg.XDSMsgItem msgItem = new XDSMsg.XDSMsgItem();

        if (hApplication == null) {
            int i;

            for (i = 0; i < 5; i++) {
                try {
                    XDSDebug.XDS_DEBUG("Waiting for hAutoConnecting Handler create");
                    Thread.sleep(500);
                } catch (Exception e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                }
                if (hApplication != null) {
                    break;
                }
            }
        }

        try {
            if (msgItem != null && hApplication != null) {
                msgItem.type = type;
                msgItem.param = p;
                Message msg = hApplication.obtainMessage();
                msg.obj = msgItem;
                hApplication.sendMessage(msg);
            } else {
                XDSDebug.XDS_DEBUG("Can't send message");
            }
        } catch (Exception e) {
            XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
        }
    }

    /**
     * Looks up a system service by name, retrying once a second up to ten times, so a caller can
     * block about 10 s. Returns null if every attempt fails or an exception is thrown, for example
     * while mContext is still null.
     */
    public static Object xdsGetServiceManager(String service_name) {
        Object bindService = null;
        try
        {
            bindService = mContext.getSystemService(service_name);
            if (bindService == null) {

                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    }
                    XDSDebug.XDS_DEBUG(service_name + " is null, retry...");
                    bindService = mContext.getSystemService(service_name);
                    if (bindService != null) {
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
        }
        return bindService;
    }


    /**
     * Before onCreate sets mContext, the null context makes the overload throw inside its try
     * block; the error is logged and the version stays unchanged.
     */
    public static void xdsSetReleaseVer() {
        xdsSetReleaseVer(mContext);
    }

    public static void xdsSetReleaseVer(Context context) {
        try{
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            current_release_ver = pi.versionName;

        }catch(Exception e){
            XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
        }

    }

    /**
     * Retries the lookup whenever the cached version is empty, for example after a failed first
     * read.
     */
    public static String xdsGetReleaseVer() {
        if (TextUtils.isEmpty(current_release_ver)) {
            xdsSetReleaseVer();
        }
        return current_release_ver;
    }


    public static SQLiteDatabase xdsGetReadableDatabase() {
        return mDatabaseHelper.getReadableDatabase();
    }

    public static SQLiteDatabase xdsGetWritableDatabase() {
        return mDatabaseHelper.getWritableDatabase();
    }


    /**
     * The toast is created once with the first caller's context and duration; later calls only
     * change the text, so their duration argument has no effect.
     */
    public static void xdsShowToast(Context context, String text, int duration)
    {
        if (toastAlreadyAdded == null)
        {
            toastAlreadyAdded = Toast.makeText(context, null, duration);
        }
        toastAlreadyAdded.setText(text);
        toastAlreadyAdded.show();
    }


    /**
     * Aligns profile 0's stored server ID with the device account: with no matching account a
     * non-empty stored ID is cleared, and with an account an empty stored ID is filled. A stored
     * ID that differs from a present account name is kept. Each change writes both the server-ID
     * field and the whole profile.
     */
    public static void xdsDefaultProfileCheckServerID() {
        XDBProfileInfo PInfo = XDB.xdbGetProfileInfo(0);

        String fmm_nAppID = "com.osp.app.signin";
        String szServerID = xdsGetAccount(fmm_nAppID);
        if (TextUtils.isEmpty(szServerID)) {
            XDSDebug.XDS_DEBUG_PRIVATE("Fmm ServerID is empty!!");
            if (!TextUtils.isEmpty(PInfo.ServerID)) {
                XDSDebug.XDS_DEBUG_PRIVATE("ServerID is not empty!!");
                PInfo.ServerID = "";
                XDB.xdbSetProfileServerID(0, "");
                XDB.xdbSetProfileInfo(PInfo, 0);
            }
        }
        else {
            XDSDebug.XDS_DEBUG_PRIVATE("Fmm ServerID is not empty!!");
            if (TextUtils.isEmpty(PInfo.ServerID)) {
                XDSDebug.XDS_DEBUG_PRIVATE("ServerID is empty!!");
                PInfo.ServerID = szServerID;
                XDB.xdbSetProfileServerID(0, szServerID);
                XDB.xdbSetProfileInfo(PInfo, 0);
            }
        }
    }

    /**
     * Scans all device accounts and returns the name of the last one whose type equals nAppType,
     * or an empty string if none matches or the lookup throws.
     */
    private static String xdsGetAccount(String nAppType) {
        Account[] account = null;
        String szAccountName = "";
        try {
            AccountManager mAccountManager = AccountManager.get(mContext);
            account = mAccountManager.getAccounts();
            for (int i=0; i< account.length; i++) {
                if (account[i].type.equals(nAppType)) {
                    XDSDebug.XDS_DEBUG_PRIVATE("Exist AccountType : " + account[i].toString());
                    szAccountName = account[i].name;
                }
            }
        } catch (Exception e) {
            XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
        }
        if (TextUtils.isEmpty(szAccountName)) {
            XDSDebug.XDS_DEBUG_PRIVATE("Not Exist AccountType : " + nAppType);
        }
        return szAccountName;
    }

    /**
     * Does nothing without an account of the given type. Otherwise it builds an https URL with a
     * /sync path from the host returned by xdsGetServerUrlFromDSM. A non-empty stored URL is
     * replaced only if it differs ignoring case. An empty stored URL first triggers a reset of
     * profile 0, passing true when a server ID is stored. The computed URL then replaces whatever
     * URL the reset produced, unless the reset left it empty, and the profile is saved.
     */
    private void xdsCheckSamsungAccountForChina() {
        XDBProfileInfo PInfo = XDB.xdbGetProfileInfo(0);
        String nAppID = "com.osp.app.signin";
        String szServerID = xdsGetAccount(nAppID);
        if (TextUtils.isEmpty(szServerID)) {
            XDSDebug.XDS_DEBUG_PRIVATE("Fmm ServerID is empty!!");
            return;
        }
        XDSDebug.XDS_DEBUG_PRIVATE("Fmm ServerID is not empty!!");
        String szURL = "https://" + xdsGetServerUrlFromDSM() + "/sync";
        if (!TextUtils.isEmpty(PInfo.ServerUrl))
        {
            if (PInfo.ServerUrl.equalsIgnoreCase(szURL)) {
                XDSDebug.XDS_DEBUG_PRIVATE("NO Update ServerURL");
            }
            else {
                XDSDebug.XDS_DEBUG_PRIVATE("Update ServerURL!!");
                PInfo.ServerUrl = szURL;
                XDB.xdbSetProfileInfo(PInfo, 0);
            }
        }
        else {
            XDSDebug.XDS_DEBUG_PRIVATE("profileInfo ServerUrl is empty!!");
            if (!TextUtils.isEmpty(PInfo.ServerID)) {
                XDB.xdbResetDefaultIndexProfileInfo(PInfo, true);
            }
            else {
                XDB.xdbResetDefaultIndexProfileInfo(PInfo, false);
            }
            if(!TextUtils.isEmpty(PInfo.ServerUrl)) {
                if (PInfo.ServerUrl.equalsIgnoreCase(szURL)) {
                    XDSDebug.XDS_DEBUG_PRIVATE("NO Update ServerURL");
                }
                else {
                    XDSDebug.XDS_DEBUG_PRIVATE("Update ServerURL!!");
                    PInfo.ServerUrl = szURL;
                }
            }
            XDB.xdbSetProfileInfo(PInfo, 0);
        }
    }

    /**
     * Reads the host from the Value column of the first content-provider row whose Key is
     * DSServer. If the query throws, returns no row or gives an empty value, one of two built-in
     * hosts is used instead, chosen by whether the device sales code is one of five listed codes.
     */
    private String xdsGetServerUrlFromDSM(){
        String samsungDiveURL = "";
        Uri URI= Uri.parse("content://com.sec.dsm.system.dsmcontentprovider/dsm");
        String[] projection = { "Value" };
        String[] selectionArgs = new String[] {"DSServer"};
        Cursor dsmCursor = null;

        try{
            dsmCursor = getContentResolver().query(URI, projection, "Key = ?", selectionArgs, null);

            if(dsmCursor != null && dsmCursor.moveToNext()){
                    samsungDiveURL = dsmCursor.getString(0);
        }
        }catch(Exception e){
            XDSDebug.XDS_DEBUG(e.toString());
        } finally{
            // Closing in finally releases the cursor even when the query or read throws.
            if(dsmCursor != null){
                dsmCursor.close();
            }
        }

        if (TextUtils.isEmpty(samsungDiveURL)) {
            String nSalesCode = XDSDevInfoAdapter.xdsDevAdpGetSalesCode();
            if ("CHN".equals(nSalesCode) || "CHU".equals(nSalesCode)
                    || "CHM".equals(nSalesCode) || "CTC".equals(nSalesCode)
                    || "CHC".equals(nSalesCode)) {
                samsungDiveURL = "syn.samsungdive.cn";
            }
            else
            {
                samsungDiveURL = "syn.samsungdive.com";
            }

            return samsungDiveURL;
        }

        return samsungDiveURL;
    }



}
