/*
 * Exercises XDSUpdate directly, without a server. It builds the lists of added, replaced and
 * deleted call-log rows for a session, steps through them, records the server's answers in the map
 * table, and writes server items into the call log. The list helper re-reads the map table before
 * each list, so every list reflects the notify and save calls made before it. The second argument
 * of xdsGetNextUpdatedItem picks the list: 1 for adds, 2 for replaces and 4 for deletes, as the
 * replace and delete asserts show.
 */
package com.fenneren.ds.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.fenneren.ds.core.XDS;
import com.fenneren.ds.db.XDBProfileInfo;
import com.fenneren.ds.db.XDBSyncItemInfo;
import com.fenneren.ds.db.XDSProfile;
import com.fenneren.ds.host.XDSDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call-log changes of a session and the server's changes applied to the call log. */
@RunWith(RobolectricTestRunner.class)
public class XDSUpdateTest {
    /**
     * Resolver of the Robolectric application, used to change and read call-log rows directly.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds the lists for one sync type and checks that the returned count equals the sum of the
     * three list sizes.
     */
    private static XDSProfile.XDSSyncDBInfo_t list(XDSUpdate update, int syncType) {
        XDSProfile.XDSSyncDBInfo_t dbInfo = new XDSProfile.XDSSyncDBInfo_t();
        dbInfo.syncType = syncType;
        XDSDebug.xdsRefInt count = new XDSDebug.xdsRefInt();
        update.xdsInitMapDB();
        update.xdsGetUpdateList(dbInfo, count);
        assertEquals(dbInfo.addListCount + dbInfo.replaceListCount + dbInfo.deleteListCount, count.val);
        return dbInfo;
    }

    /**
     * Wraps vCallLog text as a server item, with datasize set to the text's length in chars.
     */
    private static XDS.Item_t vCallLog(String luid, String text) {
        XDS.Item_t item = new XDS.Item_t();
        item.luid = luid;
        item.data = text;
        item.datasize = text.length();
        return item;
    }

    /**
     * Queries one row by appending the local id to the call-log URI, and leaves the cursor on the
     * first row when there is one.
     */
    private Cursor row(String luid) {
        Cursor cursor = resolver.query(Uri.withAppendedPath(CallLog.Calls.CONTENT_URI, luid), null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Both rows are new to the map table, so sync type 2 lists them as adds. The vCallLog escapes
     * the semicolon in the name as "\;".
     */
    @Test
    public void firstSessionSendsEveryRowAsAnAddWithItsVCallLog() {
        XDSDevice.xdsAddCall("5551234", 65, CallLog.Calls.INCOMING_TYPE, "Al;ice");
        XDSDevice.xdsAddCall("5555678", 12, CallLog.Calls.OUTGOING_TYPE, null);
        XDSUpdate update = new XDSUpdate(RuntimeEnvironment.getApplication());
        XDSProfile.XDSSyncDBInfo_t dbInfo = list(update, 2);
        assertEquals(2, dbInfo.addListCount);

        XDSUpdate.XDSUpdateItem first = update.xdsGetNextUpdatedItem(dbInfo, 1, 2);
        XDS.Item_t item = new XDS.Item_t();
        update.xdsGetItem(null, item, first);
        assertTrue(item.data.startsWith("BEGIN:CALLLOG\r\nX-NUMBER:5551234\r\nX-DATE:"));
        assertTrue(item.data.contains("X-DURATION:65\r\nFN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Al\\;ice\r\nX-CALLTYPE:1\r\nEND:CALLLOG"));
        assertEquals(item.data.length(), item.datasize);

        // a message that is full puts the item back
        update.xdsGetPrevUpdatedItem(dbInfo, 1);
        // After stepping back, the same item comes out again, then the second row, then null once
        // the adds run out.
        assertEquals(first.luid, update.xdsGetNextUpdatedItem(dbInfo, 1, 2).luid);
        assertEquals(2, update.xdsGetNextUpdatedItem(dbInfo, 1, 2).luid);
        assertNull(update.xdsGetNextUpdatedItem(dbInfo, 1, 2));
        // The replace and delete lists are empty on a first session, so both give null.
        assertNull(update.xdsGetNextUpdatedItem(dbInfo, 2, 2));
        assertNull(update.xdsGetNextUpdatedItem(dbInfo, 4, 2));
    }

    /**
     * Three rows are listed, and the server accepts the first two adds and refuses the third.
     * Saving the map table makes this state outlast the XDSUpdate object.
     */
    @Test
    public void acceptedRowsAreSentAgainOnlyWhenChangedOrRemoved() {
        Uri kept = XDSDevice.xdsAddCall("5551234", 65, CallLog.Calls.INCOMING_TYPE, "Alice");
        Uri removed = XDSDevice.xdsAddCall("5555678", 12, CallLog.Calls.OUTGOING_TYPE, null);
        XDSDevice.xdsAddCall("5550000", 1, CallLog.Calls.MISSED_TYPE, null);
        XDSUpdate update = new XDSUpdate(RuntimeEnvironment.getApplication());
        list(update, 2);
        assertEquals(0, update.xdsNotifyAddStatus(0, 1, 1));
        assertEquals(0, update.xdsNotifyAddStatus(0, 2, 1));
        // A refused add returns non-zero and leaves row 3 unmatched, so the row is listed again.
        assertTrue(update.xdsNotifyAddStatus(0, 3, -1) != 0);
        update.xdsSaveMapTable();

        // the map table survives a new XDSUpdate; the refused add is sent again
        XDSUpdate next = new XDSUpdate(RuntimeEnvironment.getApplication());
        XDSProfile.XDSSyncDBInfo_t dbInfo = list(next, 2);
        assertEquals(1, dbInfo.addListCount);
        assertEquals(0, dbInfo.replaceListCount + dbInfo.deleteListCount);
        assertEquals(3, next.xdsGetNextUpdatedItem(dbInfo, 1, 2).luid);

        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.DURATION, 66);
        // Changing the duration of row 1 and deleting row 2 give one replace and one delete, while
        // row 3 stays in the add list.
        resolver.update(kept, values, null, null);
        resolver.delete(removed, null, null);
        dbInfo = list(next, 2);
        assertEquals(1, dbInfo.replaceListCount);
        assertEquals(1, dbInfo.deleteListCount);
        assertEquals(1, next.xdsGetNextUpdatedItem(dbInfo, 2, 2).luid);
        assertEquals(2, next.xdsGetNextUpdatedItem(dbInfo, 4, 2).luid);
        // Once the server accepts the delete and the replace, only the refused add of row 3 is
        // left.
        assertEquals(0, next.xdsNotifyDeleteStatus(0, 2, 1));
        assertEquals(0, next.xdsNotifyReplaceStatus(0, 1, 1));
        assertEquals(1, list(next, 2).addListCount);

        // a slow sync sends every row again
        assertEquals(2, list(next, 1).addListCount);
        // a sync from the server sends nothing
        XDSProfile.XDSSyncDBInfo_t fromServer = list(next, 4);
        assertEquals(0, fromServer.addListCount + fromServer.replaceListCount + fromServer.deleteListCount);
    }

    /**
     * Each server change is applied to the call log and counted in the profile. Acknowledging it
     * with the Ex notify calls keeps it out of the client's next lists.
     */
    @Test
    public void serverChangesAreWrittenToTheCallLogCountedAndNotSentBack() {
        XDSUpdate update = new XDSUpdate(RuntimeEnvironment.getApplication());
        XDBProfileInfo profile = new XDBProfileInfo();
        XDS.Item_t add = vCallLog(null, "BEGIN:CALLLOG\r\nX-NUMBER:5559999\r\nX-DATE:20240102T030405Z\r\nX-DURATION:42\r\n"
                + "FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Zo=C3=AB\\=3B\r\nX-CALLTYPE:3\r\nEND:CALLLOG\r\n");
        // The add returns 1 and writes the new row's id into add.luid, which the later steps use.
        // The quoted-printable name decodes as UTF-8 to "Zoë" followed by an escaped semicolon.
        assertEquals(1, update.xdsAddItem(profile, 0, add, 2));
        Cursor cursor = row(add.luid);
        assertEquals("5559999", cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
        assertEquals("Zoë;", cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
        assertEquals(1704164645000L, cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
        assertEquals(42, cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION)));
        assertEquals(3, cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
        cursor.close();
        update.xdsNotifyAddStatusEx(0, 0, add.luid, null);
        assertEquals(0, list(update, 2).addListCount);

        XDS.Item_t replace = vCallLog(add.luid, "BEGIN:CALLLOG\r\nX-NUMBER:5559999\r\nX-DURATION:7\r\nX-CALLTYPE:2\r\nEND:CALLLOG\r\n");
        assertEquals(1, update.xdsReplaceItem(profile, 0, replace, 2));
        cursor = row(add.luid);
        assertEquals(7, cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION)));
        cursor.close();
        update.xdsNotifyReplaceStatusEx(0, 0, add.luid, null);
        assertEquals(0, list(update, 2).replaceListCount);

        assertEquals(1, update.xdsDeleteItem(profile, 0, vCallLog(add.luid, "")));
        cursor = row(add.luid);
        assertEquals(0, cursor.getCount());
        cursor.close();
        update.xdsNotifyDeleteStatusEx(0, 0, add.luid, null);
        assertEquals(0, list(update, 2).deleteListCount);

        // A replace or delete of a row that no longer exists, or never did, returns -4, and text
        // that is not a vCallLog returns -6. Each of these failures is counted.
        assertEquals(-4, update.xdsReplaceItem(profile, 0, replace, 2));
        assertEquals(-4, update.xdsDeleteItem(profile, 0, vCallLog("99", "")));
        assertEquals(-6, update.xdsAddItem(profile, 0, vCallLog(null, "BEGIN:VCARD\r\nEND:VCARD\r\n"), 2));
        XDBSyncItemInfo counts = profile.CallLog_SyncInfo;
        // One success and one failure are expected for each of add, replace and delete.
        assertEquals("1 1 1 1 1 1", counts.S2PAddItem + " " + counts.S2PReplaceItem + " " + counts.S2PDeleteItem
                + " " + counts.S2PAddItemFail + " " + counts.S2PReplaceItemFail + " " + counts.S2PDeleteItemFail);
    }
}
