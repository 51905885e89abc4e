/*
 * The device start: runs the app in Robolectric as on a phone and drives it with a script of
 * device actions. xdsInstallDevice puts the phone's parts in place before XDSApplication.onCreate
 * (TestXDSApplication calls it): the call log and DSM providers (stand-ins beside this file), a
 * device ID, a signed-in account, remote control on, the platform's host-name verifier, and the
 * sync server stand-in (XDSSyncServer) on a localhost port, trusted, named by the DSM provider.
 *
 * Run: mvn -q test -Dtest=XDSDevice -Dscript=FILE -Dsurefire.failIfNoSpecifiedTests=false
 * Script lines (# starts a comment):
 *   broadcast ACTION [key=s:text | key=i:number | key=b:text] ...   (SERVER_PORT: the server's port)
 *   calllog add NUMBER DURATION TYPE [NAME] | calllog change ID NUMBER DURATION TYPE [NAME] | calllog delete ID
 *   push ip|wap ALERTCODE        the server pushes a notification for the call log
 *   wait                         until no sync is queued or running; while the server holds, until a
 *                                request of the running session waits at the server
 *   print                        profile, sync log, call log, notifications, server
 *   click ID                     clicks the view with that id name on the open screen
 *   server hold | server release the server keeps each request unanswered until release
 *   server add VCALLLOG | server replace LUID VCALLLOG | server delete LUID
 *                                queues a server change for the call log, sent in the next session that
 *                                takes server changes (VCALLLOG: the item's lines joined with |; LUID:
 *                                the call-log _id)
 * After each action the device opens the activities the app has started, printing the id name and
 * text of each TextView on the screen, and prints the toasts the app has shown (toast: TEXT).
 */
package com.fenneren.ds.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.okhttp.internal.tls.OkHostnameVerifier;
import com.fenneren.ds.XDSApplication;
import com.fenneren.ds.agent.XDSAgent;
import com.fenneren.ds.agent.XDSTask;
import com.fenneren.ds.agent.XDSUITask;
import com.fenneren.ds.core.XDSMsg;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBProfileInfo;
import com.fenneren.ds.db.XDBSyncItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class XDSDevice {
    public static final String DEVICE_ID = "356938035643809";
    public static final String USER = "user@example.com";
    public static final String ACCOUNT_TYPE = "com.osp.app.signin";
    public static XDSSyncServer server;
    /** The activity open on the screen, and how many toasts have been printed. */
    private Activity screen;
    private int toasts;

    public static void xdsInstallDevice(Application app) {
        try {
            if (server == null) {
                server = new XDSSyncServer();
                System.setProperty("javax.net.ssl.trustStore", server.trustStore.getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", XDSSyncServer.trustStorePassword());
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.items.clear();
        server.pending.clear();
        server.anchors.clear();
        server.statuses.clear();
        server.user = USER;
        server.password = "IMEI:" + DEVICE_ID;
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);

        xdsRegisterProvider(app, new XDSCallLogProvider(), CallLog.AUTHORITY);
        xdsRegisterProvider(app, new XDSDsmProvider(), XDSDsmProvider.AUTHORITY);
        XDSDsmProvider.values.remove("DSServer");
        try {
            // with no DSM value the app names its own default server host: the server's identifier
            Method defaultServer = XDSApplication.class.getDeclaredMethod("xdsGetServerUrlFromDSM");
            defaultServer.setAccessible(true);
            server.serverId = (String) defaultServer.invoke(app);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        XDSDsmProvider.values.put("DSServer", "localhost:" + server.port);

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDeviceId(DEVICE_ID);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(AccountManager.get(app)).addAccount(new Account(USER, ACCOUNT_TYPE));
        Settings.System.putInt(app.getContentResolver(), "remote_control", 1);
    }

    private static void xdsRegisterProvider(Application app, ContentProvider provider, String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        provider.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal(authority, provider);
    }

    /** The key under which the server keeps this device's call log. */
    public static String xdsServerKey() {
        return "IMEI:" + DEVICE_ID + " " + XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.DBName;
    }

    /** Runs the main looper until no sync is queued or running and both tasks have done their work. */
    public static void xdsWaitIdle(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!xdsSettled() || !xdsSettled()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("sync still running after " + timeoutMillis + " ms");
            }
            Thread.sleep(50);
        }
    }

    /** Lets each task run what it has been sent and the main looper what they post; true when no sync is on. */
    public static boolean xdsSettled() throws InterruptedException {
        for (android.os.Handler handler : new android.os.Handler[] {XDSTask.hTask, XDSUITask.hUITask}) {
            CountDownLatch done = new CountDownLatch(1);
            handler.post(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return !XDSAgent.xdsInSyncMode() && !XDSAgent.xdsGetSyncStart() && !XDSMsg.xdsQueuehasNext();
    }

    public static Uri xdsAddCall(String number, int duration, int type, String name) {
        ContentValues values = xdsCallValues(number, duration, type, name);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        return RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private static ContentValues xdsCallValues(String number, int duration, int type, String name) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.CACHED_NAME, name);
        return values;
    }

    /** The server pushes a notification for the call log, by IP push (Base64) or WAP push (WSP PDU). */
    public static void xdsPush(boolean wap, int alertCode) throws Exception {
        byte[] noti = server.xdsBuildNotification(XDB.xdbGetProfileInfo(0).CallLog_SyncInfo.DBName, alertCode, 1, 0);
        Intent intent;
        if (wap) {
            intent = new Intent("android.provider.Telephony.WAP_PUSH_DS_NOTI_RECEIVED");
            intent.putExtra("ds_message", XDSSyncServer.xdsBuildWapPush(noti));
        } else {
            intent = new Intent("android.intent.action.IP_PUSH_DS_NOTI_RECEIVED");
            intent.putExtra("push_message", Base64.getEncoder().encode(noti));
        }
        xdsBroadcast(intent);
    }

    public static void xdsBroadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            System.out.println("no script: give -Dscript=FILE");
            return;
        }
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.replace("SERVER_PORT", String.valueOf(server.port));
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (w[0]) {
                case "broadcast":
                    Intent intent = new Intent(w[1]);
                    for (int i = 2; i < w.length; i++) {
                        String key = w[i].substring(0, w[i].indexOf('='));
                        String value = w[i].substring(key.length() + 3);
                        char type = w[i].charAt(key.length() + 1);
                        if (type == 'i') {
                            intent.putExtra(key, Integer.parseInt(value));
                        } else if (type == 'b') {
                            intent.putExtra(key, value.getBytes(StandardCharsets.UTF_8));
                        } else {
                            intent.putExtra(key, value);
                        }
                    }
                    xdsBroadcast(intent);
                    break;
                case "calllog":
                    xdsCallLog(w);
                    break;
                case "push":
                    xdsPush("wap".equals(w[1]), Integer.parseInt(w[2]));
                    break;
                case "wait":
                    if (server.hold != null) {
                        xdsWaitHeld(60000);
                    } else {
                        xdsWaitIdle(60000);
                    }
                    break;
                case "print":
                    xdsPrint();
                    break;
                case "click":
                    screen.findViewById(screen.getResources().getIdentifier(w[1], "id", screen.getPackageName())).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    break;
                case "server":
                    xdsServer(w);
                    break;
                default:
                    System.out.println("unknown action: " + w[0]);
                    break;
            }
            xdsShowScreen();
        }
    }

    /** Opens each activity the app has started and prints its screen, then the new toasts. */
    private void xdsShowScreen() throws ClassNotFoundException {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> activity = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(activity, started).setup().get();
            System.out.println("screen: " + activity.getSimpleName());
            xdsPrintViews(screen.findViewById(android.R.id.content));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void xdsPrintViews(View view) {
        if (view instanceof TextView) {
            String id = view.getId() == View.NO_ID ? "(no id)" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                xdsPrintViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the main looper until a request of the running session waits at the holding server. */
    public static void xdsWaitHeld(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (server.waiting.get() == 0) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no request at the server after " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void xdsServer(String[] w) {
        switch (w[1]) {
            case "hold":
                server.hold = new CountDownLatch(1);
                break;
            case "release":
                CountDownLatch hold = server.hold;
                server.hold = null;
                hold.countDown();
                break;
            case "add":
                server.xdsPlaceChange(xdsServerKey(), "Add", null, w[2].replace("|", "\r\n") + "\r\n");
                break;
            case "replace":
                server.xdsPlaceChange(xdsServerKey(), "Replace", w[2], w[3].replace("|", "\r\n") + "\r\n");
                break;
            case "delete":
                server.xdsPlaceChange(xdsServerKey(), "Delete", w[2], null);
                break;
            default:
                System.out.println("unknown server action: " + w[1]);
                break;
        }
    }

    private static void xdsCallLog(String[] w) {
        String name = null;
        switch (w[1]) {
            case "add":
                name = w.length > 5 ? w[5] : null;
                System.out.println("added " + xdsAddCall(w[2], Integer.parseInt(w[3]), Integer.parseInt(w[4]), name));
                break;
            case "change":
                name = w.length > 6 ? w[6] : null;
                RuntimeEnvironment.getApplication().getContentResolver().update(
                        Uri.withAppendedPath(CallLog.Calls.CONTENT_URI, w[2]),
                        xdsCallValues(w[3], Integer.parseInt(w[4]), Integer.parseInt(w[5]), name), null, null);
                break;
            default:
                RuntimeEnvironment.getApplication().getContentResolver().delete(
                        Uri.withAppendedPath(CallLog.Calls.CONTENT_URI, w[2]), null, null);
                break;
        }
    }

    private static void xdsPrint() {
        XDBProfileInfo profile = XDB.xdbGetProfileInfo(0);
        XDBSyncItemInfo calllog = profile.CallLog_SyncInfo;
        System.out.println("profile: url=" + profile.ServerUrl + " user=" + profile.ServerID
                + " result=" + profile.SyncResult);
        System.out.println("call log sync: type=" + calllog.SyncType + " result=" + calllog.SyncDBResult
                + " anchor=" + calllog.LastAnchor + " sent=" + calllog.P2SAddItem + " add, " + calllog.P2SReplaceItem
                + " replace, " + calllog.P2SDeleteItem + " delete, received=" + calllog.S2PAddItem + " add, "
                + calllog.S2PReplaceItem + " replace, " + calllog.S2PDeleteItem + " delete");
        xdsPrintRows("sync log", XDSApplication.xdsGetReadableDatabase().rawQuery("select * from sync_item_log", null));
        xdsPrintRows("call log", RuntimeEnvironment.getApplication().getContentResolver()
                .query(CallLog.Calls.CONTENT_URI, null, null, null, null));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + shadowOf(notification).getContentTitle() + ": "
                    + shadowOf(notification).getContentText());
        }
        System.out.print(server.xdsDump());
    }

    private static void xdsPrintRows(String title, Cursor cursor) {
        System.out.println(title + ": " + cursor.getCount() + " rows");
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder("  ");
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i)).append(' ');
            }
            System.out.println(row);
        }
        cursor.close();
    }
}
